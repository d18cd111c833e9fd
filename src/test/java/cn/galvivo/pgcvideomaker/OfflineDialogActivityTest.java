package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import cn.galvivo.module_chat.activity.ChatLogin;
import app.util.KeyValueStore;

/** Kicked offline: the dialog logs the user out, keeps who it was, and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDialogActivityTest {

    @Test
    public void logsOutAndCloses() {
        ChatLogin.login(961, "A");
        OfflineDialogActivity activity = Robolectric.buildActivity(OfflineDialogActivity.class).setup().get();
        ChatLogin.waitFor(() -> V2TIMManager.getInstance().getLoginUser() == null);

        assertTrue(KeyValueStore.INSTANCE.getBool("offline"));
        assertEquals(961, KeyValueStore.INSTANCE.getInt("last_user_id"));
        assertNull(AccountManager.INSTANCE.getUserBean());
        activity.findViewById(R.id.tv_agree).performClick();
        assertTrue(activity.isFinishing());
    }
}
