/*
 * Opens SettingActivity from its route for a logged-in account and checks that each entry row
 * starts its screen. It then checks that logout ends the session and closes the screen.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.view.AccountSecurityActivity;
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.view.CloseAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The settings route opens the screen, which reaches each of its screens and logs out. */
    @Test
    public void settingsReachesItsScreensAndLogsOut() {
        TestAccounts.loginAs("设置用户");
        Intent intent = DeviceMedia.routeIntent("/mine/view/setting_activity", "");
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        // entries and screens are parallel arrays: the row at index i must start the screen at the
        // same index.
        int[] entries = {R.id.tv_about, R.id.tv_push_setting, R.id.tv_account_security, R.id.tv_close_account};
        Class<?>[] screens = {AboutActivity.class, PushSettingActivity.class, AccountSecurityActivity.class,
                CloseAccountActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.findViewById(R.id.tv_logout).performClick();
        // Logout comes after the entries, since the screen is finishing once it has logged out.
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
