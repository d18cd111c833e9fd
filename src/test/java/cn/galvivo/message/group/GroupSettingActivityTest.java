/*
 * Drives GroupSettingActivity and GroupMemberActivity under Robolectric against the test server.
 * Each test logs in through TestAccounts, seeds a group JsonObject with TestAccounts.group and
 * opens the screen. It then waits through TestMyApplication.waitFor for the asynchronous load
 * before acting. Checks read back the views, the next started activity's data extra (a JSON string
 * whose url is tested), the IM conversation, or the seeded group object, which the server updates
 * in place so the test can poll it. Login must come before open; the logged-out test leaves it out
 * on purpose.
 */
package cn.galvivo.message.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.galvivo.message.MessageIds;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_chat.activity.GroupMemberSelectActivity;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.ui.dialog.ListDialog;

/** Group settings: the server's group shows and do-not-disturb reaches the IM group; the member list shows the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    /** The settings screen of group_chat_room_<id>, as the chat opens it. */
    private static GroupSettingActivity open(String id) {
        // The settings screen takes the IM group id, which puts the group_chat_room_ prefix before
        // the server id, so open("95") passes group_chat_room_95.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra("group_id", "group_chat_room_" + id);
        // setup() runs create, start and resume, so the screen has already begun loading the group
        // when the test's first wait starts.
        return Robolectric.buildActivity(GroupSettingActivity.class, intent).setup().get();
    }

    /**
     * The logged-in master flips the shield switch, and the IM conversation's receive option must
     * change. The wait on the name comes first so the toggle acts on a loaded group.
     */
    @Test
    public void doNotDisturbReachesTheImGroup() {
        TestAccounts.loginWithIm(901, "master");
        TestAccounts.group("95", 901, 902);
        GroupSettingActivity activity = open("95");
        TextView name = activity.findViewById(MessageIds.tv_name);
        // The name arrives from the server asynchronously, so the member count is read only after
        // it; (2) follows from the two ids 901 and 902 seeded into the group.
        TestMyApplication.waitFor(() -> "group 95".contentEquals(name.getText()));
        assertEquals("群成员(2)", ((TextView) activity.findViewById(MessageIds.tv_number)).getText().toString());

        // The switch is driven by a DOWN then UP touch at (1,1) on toggle_area inside the switch
        // view, not by performClick on the switch itself.
        View toggle = activity.findViewById(MessageIds.switch_Shielding).findViewById(R.id.toggle_area);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // A one-element array lets the anonymous callback hand its value out; the start value -1
        // never satisfies the check, so the wait cannot pass before a callback has run.
        int[] recvOpt = {-1};
        TestMyApplication.waitFor(() -> {
            // The IM conversation id puts group_ before the IM group id, giving
            // group_group_chat_room_95. Each poll queries again, so the wait ends only once the IM
            // side reports 2; an error leaves the value unchanged and polling goes on.
            V2TIMManager.getConversationManager().getConversation("group_group_chat_room_95",
                    new V2TIMValueCallback<V2TIMConversation>() {
                        @Override
                        public void onSuccess(V2TIMConversation c) {
                            recvOpt[0] = c.getRecvOpt();
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
            return recvOpt[0] == 2;
        });
    }

    /** The owner sees the owner section, auto-clean off; the group's notice shows and opens the notices page. */
    @Test
    public void ownerSeesOwnerSectionAndNotice() throws Exception {
        TestAccounts.loginWithIm(941, "master");
        JsonObject notice = new JsonObject();
        notice.addProperty("id", 5);
        notice.addProperty("text", "周六下午合唱排练");
        // The notice is added to the seeded group before the screen opens, so the first load
        // already carries it.
        TestAccounts.group("94", 941, 942).add("notice", notice);
        GroupSettingActivity activity = open("94");
        TextView announcement = activity.findViewById(MessageIds.tv_annName);
        TestMyApplication.waitFor(() -> "周六下午合唱排练".contentEquals(announcement.getText()));
        // The owner-section checks run only after the notice text has shown, so they see the
        // loaded state rather than the layout's defaults.
        assertEquals(View.VISIBLE, activity.findViewById(MessageIds.ll_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(MessageIds.tv_auto_remove).getVisibility());

        // getNextStartedActivity pops the intent that the click started. The url in its data JSON
        // must end with the notices path for server id 94, not the IM id.
        activity.findViewById(MessageIds.rl_announcement).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(new JSONObject(page.getStringExtra("data")).getString("url").endsWith("/web/group_notices?group_id=94"));
    }

    /** 群成员 and 群主页 open the group's pages of the web. */
    @Test
    public void memberAndHomeRowsOpenTheirPages() throws Exception {
        TestAccounts.loginWithIm(951, "member");
        // Here 952 is listed first and the logged-in 951 second, so the logged-in user is not the
        // first member in this group.
        TestAccounts.group("92", 952, 951);
        GroupSettingActivity activity = open("92");
        TextView name = activity.findViewById(MessageIds.tv_name);
        TestMyApplication.waitFor(() -> "group 92".contentEquals(name.getText()));
        // Each pass clicks one row and pops its started intent, so the second pass sees only the
        // home row's intent; the loop string doubles as the expected path segment.
        for (String page : new String[]{"group_members", "group_home"}) {
            activity.findViewById(page.equals("group_home") ? MessageIds.rl_groupHome : MessageIds.ll_member).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(new JSONObject(opened.getStringExtra("data")).getString("url").endsWith("/web/" + page + "?group_id=92"));
        }
    }

    /** The auto-clean switch opens the server's choices in a ListDialog (which loads its animations by their numbers); the chosen one is saved. */
    @Test
    public void autoCleanSavesTheChosenOption() {
        TestAccounts.loginWithIm(931, "master");
        // The returned object is the server's live group; auto_clean_days is polled on it after
        // the choice is saved.
        JsonObject group = TestAccounts.group("98", 931, 932);
        GroupSettingActivity activity = open("98");
        // The auto-clean row becomes visible only once the group has loaded, so its visibility is
        // the readiness signal here instead of the name.
        TestMyApplication.waitFor(() -> activity.findViewById(MessageIds.rl_auto_remove).getVisibility() == View.VISIBLE);

        View toggle = activity.findViewById(MessageIds.switch_auto_remove).findViewById(R.id.toggle_area);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        TestMyApplication.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.recycler_view);
        // The dialog list binds asynchronously, so the test waits for four rows. Row 1 is the
        // choice that should save 15 days, and row 3 holds the confirm button.
        TestMyApplication.waitFor(() -> choices.getChildCount() == 4);
        choices.getChildAt(1).findViewById(R.id.cl_content).performClick();
        // Row 3 is looked up again after the choice because selecting can rebind the rows.
        TestMyApplication.waitFor(() -> choices.getChildAt(3) != null);
        choices.getChildAt(3).findViewById(R.id.tv_confirm).performClick();
        // Waiting for a non-zero value first keeps the check for 15 from running before the save
        // has reached the server.
        TestMyApplication.waitFor(() -> group.get("auto_clean_days").getAsInt() != 0);
        assertEquals(15, group.get("auto_clean_days").getAsInt());
    }

    /** 禁言 opens the member screen for the group; the picked member is muted on the server. */
    @Test
    public void muteOpensTheMemberScreenAndMutesThePick() {
        TestAccounts.loginWithIm(941, "master");
        JsonObject group = TestAccounts.group("99", 941, 942);
        GroupSettingActivity activity = open("99");
        // The mute row starts GroupMemberSelectActivity. The test builds it from the popped
        // intent, so the member screen gets exactly the extras the settings screen sent.
        activity.findViewById(MessageIds.ll_prohibit).performClick();
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GroupMemberSelectActivity members = Robolectric.buildActivity(GroupMemberSelectActivity.class, select).setup().get();

        RecyclerView list = members.findViewById(R.id.rv_content);
        // Two rows for members 941 and 942; row 1 is expected to be 942, the member who is not
        // logged in, which the check on the server's muted array confirms.
        TestMyApplication.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.cl_item).performClick();
        members.findViewById(R.id.tv_finish).performClick();
        TestMyApplication.waitFor(() -> group.getAsJsonArray("muted").size() == 1);
        assertEquals(942, group.getAsJsonArray("muted").get(0).getAsInt());
    }

    /**
     * Three seeded members must give both the (3) header and three adapter rows.
     * GroupMemberActivity takes the bare server id, not the group_chat_room_ form used by the
     * settings screen.
     */
    @Test
    public void memberListShowsAllMembers() {
        TestAccounts.loginWithIm(911, "master");
        TestAccounts.group("96", 911, 912, 913);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("group_id", "96");
        GroupMemberActivity activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        TextView count = activity.findViewById(MessageIds.tv_memberNumber);
        TestMyApplication.waitFor(() -> count.getText().toString().endsWith("(3)"));
        assertEquals(3, ((RecyclerView) activity.findViewById(MessageIds.rv_member)).getAdapter().getItemCount());
    }

    /**
     * No TestAccounts login comes first, so the screen opens with no user and is expected to
     * finish on its own.
     */
    @Test
    public void settingsOfALoggedOutUserClose() {
        TestAccounts.group("97", 921);
        GroupSettingActivity activity = open("97");
        TestMyApplication.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
