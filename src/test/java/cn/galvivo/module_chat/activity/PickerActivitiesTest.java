/*
 * Opens the friend picker, the group picker and the report screen through DeviceMedia.routeIntent
 * and checks what each returns. open() checks that the route resolves to the expected class before
 * building it. row() waits until the adapter holds the needed position and lays the list out so
 * its holder exists. The pickers must finish with RESULT_OK and the picked id under byUserId or
 * byGroupId.
 */
package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.module_chat.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_publish.DeviceMedia;

/** The friend and group pickers return the picked id; the report screen lists the server's reasons. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    private static <T extends Activity> T open(Class<T> type, String page, int userId, String extra) {
        Intent intent = DeviceMedia.routeIntent(page, "").putExtra(extra, userId);
        // A failure here means the route maps to another screen, and it shows before any view
        // work.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Without the wait the list may still be empty; without layOut,
        // findViewHolderForAdapterPosition has no holder to return.
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() > position);
        DeviceMedia.layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void friendPickerReturnsTheFriend() {
        TestAccounts.loginWithIm(801, "A");
        int friend = TestAccounts.addServerUser("B");
        JsonArray follows = new JsonArray();
        follows.add(friend);
        // The follow is written straight into the server's record for user 801, so the friend list
        // holds only user B.
        TestMyApplication.server.users.get(801).add("follows", follows);

        FriendListActivity activity = open(FriendListActivity.class, "/chat/friend_list", 801, "byUserId");
        RecyclerView list = activity.findViewById(R.id.rcv_content);
        row(list, 0).itemView.findViewById(R.id.root).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked friend comes back under the same byUserId key that carried the current user's
        // id in.
        assertEquals(friend, shadowOf(activity).getResultIntent().getIntExtra("byUserId", 0));
    }

    @Test
    public void groupPickerReturnsTheGroup() {
        TestAccounts.loginWithIm(811, "A");
        TestAccounts.group("91", 811);

        GroupListActivity activity = open(GroupListActivity.class, "/chat/group_list", 811, "byUserId");
        RecyclerView list = activity.findViewById(R.id.rv_group_list);
        row(list, 0).itemView.findViewById(R.id.cl_content).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The group's server id "91" comes back as the integer 91 under byGroupId.
        assertEquals(91, shadowOf(activity).getResultIntent().getIntExtra("byGroupId", 0));
    }

    @Test
    public void reportListsReasonsAndConfirms() {
        TestAccounts.loginWithIm(821, "A");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, DeviceMedia.routeIntent("report", "")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // The first reason row is tapped before confirm; the 已举报 toast and the finishing screen
        // show that the report went through.
        row(list, 0).itemView.performClick();
        activity.findViewById(R.id.tv_confirm).performClick();

        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
