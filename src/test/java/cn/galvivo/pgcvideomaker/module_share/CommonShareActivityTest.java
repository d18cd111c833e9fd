/*
 * Robolectric tests for CommonShareActivity opened by the "/share/common_share" route with a kind
 * and an id. The helpers wait for the server's channels or actions to fill the panel's two
 * RecyclerViews before tapping a row. A tap on a channel starts a picker, whose result the tests
 * feed back by hand. The tests then check the shares and quans the test server recorded and the IM
 * history read back by received. For the favourite action this test object subscribes to EventBus
 * and collects each CommonShareEvent message in pageEvents. Login state from TestAccounts decides
 * whether the panel stays open at all.
 */
package cn.galvivo.pgcvideomaker.module_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import cn.galvivo.pgcvideomaker.TestAccounts;

import app.dialog.CommonDialog;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_share.bean.ShareBean;

@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

    /**
     * Opens the panel for video 77 from the detail place; cards built from it contain
     * /web/share/video/77, which the share tests check.
     */
    private CommonShareActivity open() {
        Intent intent = DeviceMedia.routeIntent("/share/common_share", "{\"kind\":\"video\",\"id\":\"77\",\"place\":\"detail\"}");
        return Robolectric.buildActivity(CommonShareActivity.class, intent).setup().get();
    }

    /** Taps the panel's row of channel, once the server's channels are listed. */
    private static void tapChannel(CommonShareActivity activity, int channel) {
        RecyclerView channels = activity.findViewById(R.id.recycler_top);
        // Rows are matched by getChannel rather than by position, so the server's order of the
        // five channels does not matter; a channel with no row is simply not tapped.
        TestMyApplication.waitFor(() -> channels.getAdapter().getItemCount() == 5);
        assertEquals(5, channels.getAdapter().getItemCount());
        CommonShareAdapter adapter = (CommonShareAdapter) channels.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getChannel() == channel) {
                channels.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    /** The custom messages user reads, once logged in to IM: a friend's chat, or a group's. */
    private static List<V2TIMMessage> received(int user, String friend, String group) {
        // Logging in as user switches the IM account, so the history read is what that user sees;
        // at most 10 messages are asked for, with a null last message.
        TestAccounts.imLogin(user);
        List<V2TIMMessage> received = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> collect = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                received.addAll(list);
            }

            // An error adds nothing, so the list stays empty and waitFor keeps polling.
            @Override
            public void onError(int code, String desc) {
            }
        };
        // A null group selects the one-to-one chat with friend; otherwise the group's chat is
        // read.
        if (group == null) {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(friend, 10, null, collect);
        } else {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(group, 10, null, collect);
        }
        TestMyApplication.waitFor(() -> !received.isEmpty());
        return received;
    }

    /** The panel lists the server's channels; a share to a friend sends the card to that friend. */
    @Test
    public void shareToFriendSendsCardThroughIm() {
        // Channel 16 starts the friend picker here, answered with byUserId.
        int me = TestAccounts.loginAs("分享者");
        int friend = TestAccounts.addServerUser("好友");
        CommonShareActivity activity = open();
        tapChannel(activity, 16);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // the friend picker answers with the friend picked
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("byUserId", friend));

        // The server may record other shares, so the wait is for one whose user_ids is exactly
        // [friend], and the last recorded share is then checked.
        TestMyApplication.waitFor(() -> TestMyApplication.server.shares.stream()
                .anyMatch(s -> s.has("user_ids") && s.getAsJsonArray("user_ids").toString().equals("[" + friend + "]")));
        JsonObject share = TestMyApplication.server.shares.get(TestMyApplication.server.shares.size() - 1);
        assertEquals("16", share.get("channel").getAsString());
        assertEquals("77", share.get("id").getAsString());

        // Read as the friend, the chat partner is me, the sender's id as a string.
        List<V2TIMMessage> received = received(friend, String.valueOf(me), null);
        assertEquals(1, received.size());
        String card = new String(received.get(0).getCustomElem().getData(), StandardCharsets.UTF_8);
        assertTrue(card.contains("/web/share/video/77"));
    }

    /** A share to a group picked in the group picker shows in the group's chat. */
    @Test
    public void shareToGroupShowsInTheGroupChat() {
        int me = TestAccounts.loginAs("群里分享的人");
        int member = TestAccounts.addServerUser("群友");
        TestAccounts.group("93", me, member);
        CommonShareActivity activity = open();
        tapChannel(activity, 18);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(picker.intent.getComponent().getClassName().endsWith("GroupListActivity"));
        // The picker answers with an int group id, yet the recorded group_ids holds the string
        // "93", as the wait below expects.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("byGroupId", 93));
        TestMyApplication.waitFor(() -> TestMyApplication.server.shares.stream()
                .anyMatch(s -> s.has("group_ids") && s.getAsJsonArray("group_ids").toString().equals("[\"93\"]")));

        // The IM group id is built from the group id 93; the member reads it, so the check covers
        // delivery to someone other than the sender.
        List<V2TIMMessage> received = received(member, null, "group_chat_room_93");
        assertEquals(1, received.size());
        assertEquals(String.valueOf(me), received.get(0).getSender());
        String card = new String(received.get(0).getCustomElem().getData(), StandardCharsets.UTF_8);
        assertTrue(card.contains("/web/share/video/77"));
    }

    /** A panel opened on video quan: its actions, once the server's three are listed. */
    private static RecyclerView actionsOf(int quan) {
        // A quan panel carries no place, unlike the video panel from open.
        CommonShareActivity activity = Robolectric.buildActivity(CommonShareActivity.class,
                DeviceMedia.routeIntent("/share/common_share", "{\"kind\":\"quan\",\"id\":\"" + quan + "\"}")).setup().get();
        RecyclerView actions = activity.findViewById(R.id.recycler_bottom);
        // getChildCount counts laid-out rows, so three means all three server actions are shown.
        TestMyApplication.waitFor(() -> actions.getChildCount() == 3);
        return actions;
    }

    /**
     * A copy-on-write list lets the EventBus delivery add while the test thread reads it in
     * waitFor.
     */
    private final List<JSONObject> pageEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPageEvent(CommonShareEvent event) {
        pageEvents.add(event.msg);
    }

    /** A video's panel shows the charity card (also with a colour it can't read) and the server's actions, each tapped on an open panel: 举报 opens its page, 收藏 is posted and its result told to the page, 删除 asks first. */
    @Test
    public void eachKindOfActionRuns() throws Exception {
        int me = TestAccounts.loginAs("作者");
        TestMyApplication.server.addQuan(7801, me, "我的视频", "v.mp4");
        // The unreadable colour is set before the panel opens, and the finally block restores it
        // so later panels get a valid colour even if opening fails.
        TestMyApplication.server.charity.addProperty("background_color", "金色");
        RecyclerView actions;
        try {
            actions = actionsOf(7801);
        } finally {
            TestMyApplication.server.charity.addProperty("background_color", "#FFFFF1E3");
        }
        // The charity card is still shown even though its colour could not be read.
        assertEquals(View.VISIBLE, actions.getRootView().findViewById(R.id.cv_charity).getVisibility());
        // Child 0 is 举报; its page is checked through the application's shadow rather than the
        // activity's.
        actions.getChildAt(0).performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("ReportActivity"));

        // The subscription only spans the 收藏 step and is removed before the assertions, so other
        // steps add no events.
        EventBus.getDefault().register(this);
        // Each action is tapped on a freshly opened panel; child 2 is 收藏, and the wait needs both
        // the server's favourite and the page event.
        actionsOf(7801).getChildAt(2).performClick();
        TestMyApplication.waitFor(() -> TestMyApplication.server.quans.get(7801).getAsJsonObject("favs").has(String.valueOf(me))
                && !pageEvents.isEmpty());
        EventBus.getDefault().unregister(this);
        assertTrue(pageEvents.get(0).getJSONObject("data").getBoolean("success"));

        // Child 1 is 删除; nothing is deleted until the dialog's confirm button is tapped, and the
        // toast confirms before the quan is checked gone.
        actionsOf(7801).getChildAt(1).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        TestMyApplication.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestMyApplication.server.quans.containsKey(7801));
    }

    /** Logged out, the panel goes to login and closes. */
    @Test
    public void loggedOutGoesToLogin() {
        // No account is logged in, so setup alone leaves the panel finishing and the login page
        // started.
        CommonShareActivity activity = open();
        assertTrue(activity.isFinishing());
        Intent login = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().contains("Login"));
    }
}
