/*
 * Robolectric tests for the Message tab, run against the test application's server and its
 * in-process IM. They log in as other accounts to send IM messages or likes, then log in as the
 * receiver, and either add MessageFragment to a bare activity or open it from MainActivity's tab.
 * Because both halves load in coroutines, each test polls the adapter until the expected number of
 * rows is there before asserting. The checks cover row order and unread counts, listener
 * registration over the fragment's life, a like shown as a notification row, and that each badge
 * count posted on EventBus matches the rows shown at that moment.
 */
package cn.galvivo.message;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.ImStandIn;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.galvivo.message.adapter.ConversationAdapter;
import cn.galvivo.message.bean.Conversation;
import cn.galvivo.message.bean.NormalConversation;
import cn.galvivo.message.bean.SystemConversation;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.MainActivity;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.bean.QuanLikeBody;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import api.ApiClient;
import app.util.DateFormatter;
import app.util.DateUtil;
import quan.QuanApi;
import unread.MessageCountEvent;

/** The Message tab: the conversations of the logged-in user, newest first, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /** Sends a text to user to, or to the group, as the user logged in to the IM. */
    public static void send(String to, String group, String text) {
        // A one-element array, so the anonymous callback can set a flag that the enclosing method
        // reads (captured locals must be effectively final).
        boolean[] done = new boolean[1];
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text),
                to, group, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
        // Blocks until onSuccess has run; onError leaves the flag false, so a failed send never
        // ends this wait.
        TestMyApplication.waitFor(() -> done[0]);
    }

    /** The Message tab, shown in activity; returns its list. */
    private static RecyclerView show(FragmentActivity activity) {
        MessageFragment fragment = new MessageFragment();
        // commitNow makes the fragment create its view at once, so requireView can be called on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView().findViewById(R.id.rv_conversation);
    }

    @Test
    public void listsConversationsNewestFirstWithUnreadCounts() throws Exception {
        // 602 sends two messages to 601, then 603 sends one later. 603's conversation is newer and
        // so comes first with 1 unread; 602's comes second with 2 unread and "two" as its last
        // message.
        TestAccounts.loginWithIm(602, "B");
        send("601", null, "one");
        send("601", null, "two");
        TestAccounts.loginWithIm(603, "C");
        send("601", null, "three");
        TestAccounts.loginWithIm(601, "A");

        // The baseline is read before the fragment exists, so listeners left over from earlier
        // tests do not upset the expected +1.
        int listeners = conversationListeners();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        RecyclerView list = show(activity);
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 2);

        List<Conversation> shown = adapter.getConversations();
        assertEquals("c2c_603", shown.get(0).getIdentify());
        assertEquals(1, shown.get(0).getUnreadNum());
        assertEquals("c2c_602", shown.get(1).getIdentify());
        assertEquals(2, shown.get(1).getUnreadNum());
        assertEquals("two", ((NormalConversation) shown.get(1)).lastMessage.getSummary().toString());

        // A fresh holder bound at position 1 checks the unread text and the message text without
        // laying the list out.
        ConversationAdapter.ContentHolder holder = adapter.new ContentHolder(
                android.view.LayoutInflater.from(activity).inflate(R.layout.item_conversation, list, false));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("2", ((TextView) holder.getTvUnread()).getText().toString());
        assertEquals("two", holder.getMessageView().getText().toString());

        // the tab listens to the IM's conversations until it is destroyed
        assertEquals(listeners + 1, conversationListeners());
        // Destroying the activity runs the fragment's onDestroy, which removes the listener that
        // getNewMessage registered.
        screen.destroy();
        assertEquals(listeners, conversationListeners());
    }

    /** The IM conversation listeners registered now, in the IM stand-in's store. */
    private static int conversationListeners() throws Exception {
        // Reads the static list of registered listeners through reflection, since the class is
        // only known by name here.
        Field registered = Class.forName("com.tencent.imsdk.v2.ImStore").getDeclaredField("conversationListeners");
        registered.setAccessible(true);
        return ((List<?>) registered.get(null)).size();
    }

    /** A row's time of an earlier year shows as its date, not as a time of today. */
    @Test
    public void timeOfAnEarlierYearShowsItsDate() {
        // A date one year back is expected to come out of formatRelativeDate as the plain
        // yyyy-MM-dd date.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(DateUtil.formatDate(lastYear.getTime(), "yyyy-MM-dd"), DateFormatter.formatRelativeDate(lastYear.getTime()));
    }

    /** A like by another user on this user's video shows as the unread 赞 row. */
    @Test
    public void likeByAnotherUserShowsAsSystemRow() {
        // Video 7611 belongs to user 611. A different account likes it through the API before 611
        // logs in, so the like already exists on the server when the tab first loads.
        TestMyApplication.server.addQuan(7611, 611, "我的视频", "v.mp4");
        TestAccounts.loginAs("点赞的人");
        ApiClient.create(QuanApi.class).likeQuan(7611, new QuanLikeBody()).blockingGet();
        TestAccounts.loginWithIm(611, "A");

        RecyclerView list = show(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        // One row is expected, the notification, since 611 has no IM conversations.
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 1);
        SystemConversation row = (SystemConversation) adapter.getConversations().get(0);
        // Laying out makes the RecyclerView create and bind its visible rows, so child 0 exists to
        // read its name view.
        DeviceMedia.layOut(list);
        assertEquals("赞", ((TextView) list.getChildAt(0).findViewById(MessageIds.tvName)).getText().toString());
        assertEquals("点赞的人 赞了你的视频", row.lastMsgContent);
        assertEquals(1, row.getUnreadNum());
    }

    /** The tab's rows while badgeIsTheSumOfTheRowsEachTimeTheyChange runs, and each count posted to the badge with the rows' unread total then. */
    private ConversationAdapter rows;
    /**
     * Each entry is a pair: the count that was posted, and the adapter's unread sum read at the
     * moment the event arrived.
     */
    private final List<long[]> counts = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCount(MessageCountEvent event) {
        // showList posts right after setConversations, so when delivery happens on that same call
        // the two values should be equal.
        counts.add(new long[]{event.count, rows.getConversations().stream().mapToLong(Conversation::getUnreadNum).sum()});
    }

    /** With two likes shown, a group's new message reaches its row (under the group's name) and the badge is the rows' sum each time. */
    @Test
    public void badgeIsTheSumOfTheRowsEachTimeTheyChange() {
        // Two accounts like video 7631, then group 96 is made with 631 and 632, and 631 sends a
        // message to it. The tab is expected to settle at two rows.
        TestMyApplication.server.addQuan(7631, 631, "我的视频", "v.mp4");
        for (String liker : new String[]{"点赞的群友", "点赞的路人"}) {
            TestAccounts.loginAs(liker);
            ApiClient.create(QuanApi.class).likeQuan(7631, new QuanLikeBody()).blockingGet();
        }
        TestAccounts.group("96", 631, 632);
        TestAccounts.loginWithIm(631, "A");
        send(null, "group_chat_room_96", "进群");
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_tab_message).performClick();
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment).findFirst().get().requireView().findViewById(R.id.rv_conversation);
        rows = (ConversationAdapter) list.getAdapter();
        TestMyApplication.waitFor(() -> rows.getItemCount() == 2);
        // Subscribed only after the first loads, so the recorded pairs come from the changes that
        // the group message causes.
        EventBus.getDefault().register(this);

        // Member 632 sends a custom JSON message to the group, and the test waits until the group
        // row, at index 1, shows 1 unread.
        ImStandIn.sendGroupCustomMessage("632", "group_chat_room_96", ("{\"userAction\":100,\"content\":{\"type\":\"custom_url_message\","
                + "\"kind\":\"分享\",\"data\":{\"description\":\"分享\",\"url\":\"" + TestMyApplication.server.getBaseUrl() + "/web/share/video/1\"}}}").getBytes(StandardCharsets.UTF_8));
        TestMyApplication.waitFor(() -> rows.getConversations().get(1).getUnreadNum() == 1);
        EventBus.getDefault().unregister(this);
        // 3 is the main screen's badge: the two likes' unread count plus the group message's one.
        assertEquals("3", ((TextView) activity.findViewById(R.id.message_new)).getText().toString());
        // Each count posted while subscribed equaled the rows' unread sum at the moment it
        // arrived.
        counts.forEach(c -> assertEquals(c[1], c[0]));
        DeviceMedia.layOut(list);
        assertEquals("group 96", ((TextView) list.getChildAt(1).findViewById(MessageIds.tvName)).getText().toString());
    }
}
