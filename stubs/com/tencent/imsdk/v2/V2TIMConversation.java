// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

/** A snapshot of one conversation of the logged-in user, taken when it was asked for. */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String conversationID;
    private final int type;
    private final String userID;
    private final String groupID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final boolean pinned;
    private final int recvOpt;
    private final V2TIMMessage lastMessage;
    private final java.util.List<V2TIMGroupAtInfo> groupAtInfoList = new java.util.ArrayList<>();

    V2TIMConversation(String conversationID, String userID, String groupID, String showName, String faceUrl,
                      int unreadCount, boolean pinned, int recvOpt, V2TIMMessage lastMessage) {
        this.conversationID = conversationID;
        this.type = groupID != null ? V2TIM_GROUP : V2TIM_C2C;
        this.userID = userID;
        this.groupID = groupID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.unreadCount = unreadCount;
        this.pinned = pinned;
        this.recvOpt = recvOpt;
        this.lastMessage = lastMessage;
    }

    /** "c2c_" + user id or "group_" + group id. */
    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    /** For groups, the user's receive option (see V2TIMGroupInfo.getRecvOpt); 0 otherwise. */
    public int getRecvOpt() {
        return recvOpt;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    /** The unread group messages that mention the user or everyone, oldest first. */
    public java.util.List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }
}
