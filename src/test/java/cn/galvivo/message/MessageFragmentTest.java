package cn.galvivo.message;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.galvivo.message.adapter.ConversationAdapter;
import cn.galvivo.message.bean.Conversation;
import cn.galvivo.message.bean.NormalConversation;
import cn.galvivo.message.bean.SystemConversation;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.bean.QuanLikeBody;
import api.ApiClient;
import quan.QuanApi;

/** The Message tab: the conversations of the logged-in user, newest first, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /** Sends a text to user to, as the user logged in to the IM. */
    public static void send(String to, String text) {
        boolean[] done = new boolean[1];
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text),
                to, null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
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
        TestMyApplication.waitFor(() -> done[0]);
    }

    /** The Message tab, shown in activity; returns its list. */
    private static RecyclerView show(FragmentActivity activity) {
        MessageFragment fragment = new MessageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView().findViewById(R.id.rv_conversation);
    }

    @Test
    public void listsConversationsNewestFirstWithUnreadCounts() {
        TestAccounts.loginWithIm(602, "B");
        send("601", "one");
        send("601", "two");
        TestAccounts.loginWithIm(603, "C");
        send("601", "three");
        TestAccounts.loginWithIm(601, "A");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = show(activity);
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 2);

        List<Conversation> shown = adapter.getConversations();
        assertEquals("c2c_603", shown.get(0).getIdentify());
        assertEquals(1, shown.get(0).getUnreadNum());
        assertEquals("c2c_602", shown.get(1).getIdentify());
        assertEquals(2, shown.get(1).getUnreadNum());
        assertEquals("two", ((NormalConversation) shown.get(1)).lastMessage.getSummary().toString());

        ConversationAdapter.ContentHolder holder = adapter.new ContentHolder(
                android.view.LayoutInflater.from(activity).inflate(R.layout.item_conversation, list, false));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("2", ((TextView) holder.getTvUnread()).getText().toString());
        assertEquals("two", holder.getMessageView().getText().toString());
    }

    /** J23: a like by another user on this user's video shows as the unread 赞 row. */
    @Test
    public void likeByAnotherUserShowsAsSystemRow() {
        TestMyApplication.server.addQuan(7611, 611, "我的视频", "v.mp4");
        TestAccounts.loginAs("点赞的人");
        ApiClient.create(QuanApi.class).likeQuan(7611, new QuanLikeBody()).blockingGet();
        TestAccounts.loginWithIm(611, "A");

        ConversationAdapter adapter = (ConversationAdapter) show(Robolectric.buildActivity(FragmentActivity.class).setup().get()).getAdapter();
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 1);
        SystemConversation row = (SystemConversation) adapter.getConversations().get(0);
        assertEquals("赞", row.systemNoticeBean.getTitle());
        assertEquals("点赞的人 赞了你的视频", row.lastMsgContent);
        assertEquals(1, row.getUnreadNum());
    }
}
