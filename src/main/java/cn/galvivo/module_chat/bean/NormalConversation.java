/*
 * Adapts an IM SDK conversation to the app's Conversation type. The constructor reads the ID,
 * type, face URL, display name, unread count and pinned flag once into fields, while getType reads
 * the wrapped object live.
 */
package cn.galvivo.module_chat.bean;

import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;

public class NormalConversation extends Conversation{
    private static final String TAG = "NomalConversation--";
    private long unReadCount;
    private String officeTipTitle;
    private String officeTipDesc;
    public static final String OLD_PHOTO_OFFICE = "6671";
    public V2TIMConversation conversation;

    /**
     * These fields are a snapshot taken here, and later changes to the SDK conversation show only
     * through getType. Passing null throws at the first getter call.
     */
    public NormalConversation(V2TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getConversationID();
        iconUrl = conversation.getFaceUrl();
        name = conversation.getShowName();
        unReadCount = conversation.getUnreadCount();
        isConversationTop = conversation.isPinned();
    }

    @Override
    public int getAvatar() {
        return 0;
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public int getType() {
        // Returns 0 when the public field has been set to null after construction.
        return conversation == null ? 0 : conversation.getType();
    }

    @Override
    public long getUnreadNum() {
        return 0;
    }

    @Override
    public void readAllMessage() {
    }

    @Override
    public String setLastMessage(TextView timeView, TextView deleteTag) {
        return null;
    }

    @Override
    public void setLastMessageSummary(TextView deleteTipTextView, TextView lastMessageText, TextView timeText) {

    }

    @Override
    public void setRevokeMessage(TextView messageTextView, TextView timeText) {

    }
}
