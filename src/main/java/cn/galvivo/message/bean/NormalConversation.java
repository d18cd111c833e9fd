package cn.galvivo.message.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.message.factory.BaseMessage;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.ui.IMApi;
import app.util.DateFormatter;
import app.util.DateUtil;
import res.DrawableIds;

/**
 * A one-to-one or group conversation of the IM SDK in the Message tab; lastMessage is its latest
 * message, wrapped for the summary.
 */
public class NormalConversation extends Conversation {
    public V2TIMConversation conversation;
    public BaseMessage lastMessage;

    public NormalConversation(V2TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getConversationID();
        iconUrl = conversation.getFaceUrl();
        name = conversation.getShowName();
        isConversationTop = conversation.isPinned();
    }

    public boolean isPinned() {
        return conversation.isPinned();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadCount();
    }

    /** The latest message's time in seconds; 0 without one. */
    @Override
    public long getLastMessageTime() {
        if (lastMessage == null || lastMessage.getMessage() == null) {
            return 0;
        }
        return lastMessage.getMessage().getTimestamp();
    }

    /** Shows the latest message's time and returns its summary. */
    @Override
    public String setLastMessage(TextView author, TextView time) {
        time.setText(DateFormatter.formatRelativeDate(DateUtil.toDate(getLastMessageTime())));
        return lastMessage == null ? "" : lastMessage.getSummary().toString();
    }

    /** A recalled latest message shows as a tip instead of its summary. */
    @Override
    public void setRevokeMessage(TextView author, TextView time) {
        if (lastMessage == null || lastMessage.getMessage() == null
                || lastMessage.getMessage().getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            return;
        }
        if (lastMessage.isSelf()) {
            author.setText("你撤回了一条消息");
        } else {
            String nick = lastMessage.getMessage().getNickName();
            author.setText("\"" + (nick == null || nick.isEmpty() ? lastMessage.getSender() : nick) + "\"撤回了一条消息");
        }
    }

    /** The latest message's summary; in a group it is led by the sender's name. */
    @Override
    public void setLastMessageSummary(TextView author, TextView summary, TextView time, ImageView icon) {
        icon.setVisibility(View.GONE);
        if (lastMessage == null) {
            author.setText("");
            return;
        }
        CharSequence text = lastMessage.getSummary();
        V2TIMMessage message = lastMessage.getMessage();
        if (conversation.getType() == V2TIMConversation.V2TIM_GROUP && !lastMessage.isSelf()
                && message.getNickName() != null && !message.getNickName().isEmpty()) {
            text = message.getNickName() + ": " + text;
        }
        author.setText(text);
    }

    @Override
    public int getAvatar() {
        return DrawableIds.defaultAvatar;
    }

    @Override
    public void readAllMessage() {
        if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
            IMApi.INSTANCE.markAsRead(conversation.getUserID(), 1);
        } else {
            IMApi.INSTANCE.markAsRead(conversation.getGroupID(), 2);
        }
    }
}
