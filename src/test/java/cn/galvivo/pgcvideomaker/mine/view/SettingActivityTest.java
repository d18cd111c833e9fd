package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import cn.galvivo.pgcvideomaker.MineTestAccount;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.view.AccountSecurityActivity;
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.view.CloseAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** J46: the settings route opens the screen, which reaches each of its screens and logs out. */
    @Test
    public void settingsReachesItsScreensAndLogsOut() {
        MineTestAccount.loginAs("设置用户");
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/mine/view/setting_activity").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        int[] entries = {R.id.tv_about, R.id.tv_push_setting, R.id.tv_account_security, R.id.tv_close_account};
        Class<?>[] screens = {AboutActivity.class, PushSettingActivity.class, AccountSecurityActivity.class,
                CloseAccountActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.findViewById(R.id.tv_logout).performClick();
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
