package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import app.util.KeyValueStore;
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean;
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

/** J16: the forced-offline screen logs the account and IM out and offers login again. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDialogActivityTest {

    @Test
    public void forcedOfflineLogsOut() {
        AuthConnectBean bean = new AuthConnectBean();
        bean.setAtk("atk-offline");
        bean.getUser().id = 77;
        LoginServerHandler.savePhoneLoginUser(bean, "13800138077");
        V2TIMManager.getInstance().login("77", com.tencent.imsdk.v2.ImStandIn.userSig(1400029150, "77"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountManager.INSTANCE.isLoggedIn());

        ARouter.getInstance().build("/offline/offline_activity").navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OfflineDialogActivity offline = Robolectric.buildActivity(OfflineDialogActivity.class, started).setup().get();

        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        assertTrue(V2TIMManager.getInstance().getLoginUser() == null || V2TIMManager.getInstance().getLoginUser().isEmpty());
        assertEquals(77, KeyValueStore.INSTANCE.getInt("last_user_id"));
        offline.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("from_offline", false));
    }
}
