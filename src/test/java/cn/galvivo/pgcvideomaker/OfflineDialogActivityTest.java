/*
 * Checks the path from an IM kick-off to the offline dialog. A user logged in to both the app and
 * the IM is kicked, and the IM then reports no login user. An OfflineDialogActivity start is
 * recorded, and the activity built from that intent finds the user logged out, the offline flag
 * set and the last user id kept. Clicking tv_agree finishes it.
 */
package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.imsdk.v2.ImStandIn;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import app.util.KeyValueStore;

/** Kicked offline: the IM listener opens the dialog, which logs the user out, keeps who it was, and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDialogActivityTest {

    @Test
    public void logsOutAndCloses() {
        TestAccounts.loginWithIm(961, "A");
        // the IM service signs this device out: its listener opens the dialog
        ImStandIn.kickOffline("961");
        // The kick is handled through the main looper, so waitFor idles it until the IM reports no
        // login user; only after that is the dialog's start recorded for getNextStartedActivity to
        // read.
        TestMyApplication.waitFor(() -> V2TIMManager.getInstance().getLoginUser() == null);
        Intent offline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflineDialogActivity.class.getName(), offline.getComponent().getClassName());
        OfflineDialogActivity activity = Robolectric.buildActivity(OfflineDialogActivity.class, offline).setup().get();

        assertTrue(KeyValueStore.INSTANCE.getBool("offline"));
        assertEquals(961, KeyValueStore.INSTANCE.getInt("last_user_id"));
        assertNull(AccountManager.INSTANCE.getUserBean());
        activity.findViewById(R.id.tv_agree).performClick();
        assertTrue(activity.isFinishing());
    }
}
