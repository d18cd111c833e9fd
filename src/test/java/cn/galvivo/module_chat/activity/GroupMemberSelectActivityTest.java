/*
 * Checks GroupMemberSelectActivity's remove and unmute actions against the server's group object
 * for id 77. pickAndFinish opens the screen with a type code and is_master, waits for the three
 * seeded members, taps each requested user id in order, then presses Finish. Each test then polls
 * the group's members or muted array until the server reflects the change.
 */
package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.module_chat.R;
import cn.galvivo.module_chat.adapter.GroupMemberAdapter;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_publish.DeviceMedia;

/** A group master removes a member; the removal reaches the server (muting on this screen: GroupSettingActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberSelectActivityTest {

    /** Opens the member screen of the given type, taps the members with the given ids in turn, then Finish. */
    private static void pickAndFinish(int type, int... userIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberSelectActivity.class)
                .putExtra("group_id", "group_chat_room_77").putExtra("type", type).putExtra("is_master", true);
        GroupMemberSelectActivity activity = Robolectric.buildActivity(GroupMemberSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        GroupMemberAdapter adapter = (GroupMemberAdapter) list.getAdapter();
        // Three rows match the three members each test seeds; the wait does not end if the list
        // has a different size.
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 3);
        for (int userId : userIds) {
            // The list is laid out again before each tap because a tap can rebind rows, and
            // holders must exist at their positions.
            DeviceMedia.layOut(list);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows are matched by user id, not position, so on-screen order does not matter; a
                // repeated id in userIds taps the same row again.
                if (adapter.getMemberList().get(i).getUser_id() == userId) {
                    ((GroupMemberAdapter.ContentHolder) list.findViewHolderForAdapterPosition(i)).getItemLayout().performClick();
                }
            }
        }
        activity.findViewById(R.id.tv_finish).performClick();
        // Finish closes the screen at once; the caller polls for the server change afterwards.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removesAMember() {
        TestAccounts.loginWithIm(701, "master");
        JsonObject g = TestAccounts.group("77", 701, 702, 703);

        // Type 2 is the removal screen here: 703 must leave the members while 702 stays.
        pickAndFinish(2, 703);
        TestMyApplication.waitFor(() -> !g.getAsJsonArray("members").contains(new JsonPrimitive(703)));
        assertTrue(g.getAsJsonArray("members").contains(new JsonPrimitive(702)));
    }

    /** On the mute screen, a muted member tapped off and on again stays muted; one tapped off, on and off is unmuted. */
    @Test
    public void unmutesOnlyTheMembersLeftOff() {
        TestAccounts.loginWithIm(704, "master");
        JsonObject g = TestAccounts.group("77", 704, 705, 706);
        // Both non-master members start muted on the server before the screen loads them.
        g.getAsJsonArray("muted").add(705);
        g.getAsJsonArray("muted").add(706);

        // 705 is tapped twice and ends as it started; 706 is tapped three times and ends off, so
        // only 706 is unmuted.
        pickAndFinish(3, 705, 705, 706, 706, 706);
        TestMyApplication.waitFor(() -> !g.getAsJsonArray("muted").contains(new JsonPrimitive(706)));
        assertTrue(g.getAsJsonArray("muted").contains(new JsonPrimitive(705)));
    }
}
