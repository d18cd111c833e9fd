// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Makes, sends and looks up the logged-in user's messages. */
public class V2TIMMessageManager {
    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        ImStore.msgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        ImStore.msgListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.setText(text);
        return ImStore.newMessage(elem);
    }

    /** description and extension are push texts; there is no push service here. */
    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return ImStore.newMessage(new V2TIMCustomElem(data));
    }

    /**
     * The data argument is dropped in this stub; the SDK's face element keeps it and returns it
     * from getData.
     */
    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMFaceElem elem = new V2TIMFaceElem();
        elem.setIndex(index);
        return ImStore.newMessage(elem);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.path = imagePath;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        String uuid = ImStore.uuid(imagePath);
        // All three sizes get the original's width and height in this stub, where the SDK scales
        // the thumb and large images down.
        elem.imageList.add(new V2TIMImageElem.V2TIMImage(V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN,
                "origin_" + uuid, bounds.outWidth, bounds.outHeight));
        elem.imageList.add(new V2TIMImageElem.V2TIMImage(V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_THUMB,
                "thumb_" + uuid, bounds.outWidth, bounds.outHeight));
        elem.imageList.add(new V2TIMImageElem.V2TIMImage(V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_LARGE,
                "large_" + uuid, bounds.outWidth, bounds.outHeight));
        return ImStore.newMessage(elem);
    }

    /** duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.path = soundPath;
        elem.uuid = ImStore.uuid(soundPath);
        elem.duration = duration;
        return ImStore.newMessage(elem);
    }

    /** type is the file type ("MP4", ...), duration in seconds. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.videoPath = videoFilePath;
        elem.videoUUID = ImStore.uuid(videoFilePath);
        elem.videoSize = videoFilePath == null ? 0 : new File(videoFilePath).length();
        elem.duration = duration;
        elem.snapshotPath = snapshotPath;
        elem.snapshotUUID = ImStore.uuid(snapshotPath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(snapshotPath, bounds);
        elem.snapshotWidth = bounds.outWidth;
        elem.snapshotHeight = bounds.outHeight;
        return ImStore.newMessage(elem);
    }

    /** A new message of the logged-in user with the content of message. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return ImStore.newMessage(V2TIMElem.copyChain(message.elem, message.self));
    }

    /** A new group message with the content of message that marks the users of atUserList. */
    public V2TIMMessage createAtSignedGroupMessage(V2TIMMessage message, List<String> atUserList) {
        V2TIMMessage at = ImStore.newMessage(V2TIMElem.copyChain(message.elem, true));
        at.groupAtUserList = new ArrayList<>(atUserList);
        return at;
    }

    /**
     * Sends message to user receiver or to group groupID: it gets a sequence number and a time
     * and goes into the sender's conversation and into each receiver's (a group's members). A
     * message for online users only is handed to the logged-in receivers' listeners and not kept.
     * priority and offlinePushInfo are for the push service, which the stand-in has not.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        ImStore.post(() -> send(message, receiver, groupID, onlineUserOnly, callback));
        return message.msgID;
    }

    private void send(V2TIMMessage m, String receiver, String groupID, boolean onlineUserOnly,
                      V2TIMSendCallback<V2TIMMessage> callback) {
        ImStore.User me = ImStore.me();
        boolean toGroup = !TextUtils.isEmpty(groupID);
        if (me == null) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (!toGroup && TextUtils.isEmpty(receiver)) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            callback.onError(ImStore.ERR_INVALID_PARAMETERS, "no receiver");
            return;
        }
        m.sender = me.id;
        m.nickName = me.nickName;
        m.faceUrl = me.faceUrl;
        m.self = true;
        m.read = true;
        m.groupID = toGroup ? groupID : null;
        m.userID = toGroup ? null : receiver;
        m.timestamp = System.currentTimeMillis() / 1000;
        if (!ImStore.upload(m.elem)) {
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            callback.onError(ImStore.ERR_FILE_NOT_FOUND, "file of the message not found");
            return;
        }
        callback.onProgress(100);
        m.seq = ImStore.nextSeq(ImStore.chatOf(m));
        if (toGroup) {
            // This stub adds the sender to the group, where the IM service instead refuses a group
            // message from a user who is not a member.
            ImStore.join(groupID, me.id);
        }
        List<String> receivers = new ArrayList<>();
        if (toGroup) {
            for (String member : ImStore.members(groupID)) {
                if (!member.equals(me.id) && ImStore.user(member).recvOpt(groupID) != 1) {
                    receivers.add(member);
                }
            }
        } else if (!receiver.equals(me.id)) {
            if (ImStore.user(receiver).blackList.contains(me.id)) {
                m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                ImStore.store(me, m);
                callback.onError(ImStore.ERR_IN_RECEIVER_BLACKLIST, "blocked by the receiver");
                return;
            }
            receivers.add(receiver);
        }
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        if (onlineUserOnly) {
            String online = ImStore.loginUser;
            if (online != null && receivers.contains(online)) {
                V2TIMMessage copy = m.copyFor(online);
                for (V2TIMAdvancedMsgListener l : ImStore.msgListeners) {
                    l.onRecvNewMessage(copy);
                }
            }
            callback.onSuccess(m);
            return;
        }
        ImStore.store(me, m);
        if (toGroup) {
            ImStore.log(groupID, m);
        }
        for (String id : receivers) {
            ImStore.store(ImStore.user(id), m.copyFor(id));
        }
        callback.onSuccess(m);
    }

    /** Revokes a message the logged-in user sent: every copy gets the revoked status. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!me.id.equals(message.sender) || message.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "only a sent message of one's own can be revoked");
                return;
            }
            // No time limit is checked in this stub; the IM service refuses to revoke a message
            // older than its configured limit.
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            for (V2TIMMessage copy : ImStore.copiesOf(message.msgID)) {
                copy.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            }
            for (ImStore.User u : ImStore.users()) {
                for (ImStore.Conversation c : u.conversations.values()) {
                    V2TIMMessage last = c.last();
                    if (last != null && last.msgID.equals(message.msgID)) {
                        ImStore.conversationChanged(u, c, false, u.totalUnread());
                    }
                }
                if (u.id.equals(ImStore.loginUser) && !u.id.equals(me.id)) {
                    for (V2TIMAdvancedMsgListener l : ImStore.msgListeners) {
                        l.onRecvMessageRevoked(message.msgID);
                    }
                }
            }
            callback.onSuccess();
        });
    }

    /** Deletes messages from the logged-in user's conversations; the other users keep theirs. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (V2TIMMessage message : messages) {
                for (ImStore.Conversation c : me.conversations.values()) {
                    long unreadBefore = me.totalUnread();
                    boolean removed = false;
                    for (Iterator<V2TIMMessage> it = c.messages.iterator(); it.hasNext(); ) {
                        if (it.next().msgID.equals(message.msgID)) {
                            it.remove();
                            removed = true;
                        }
                    }
                    if (removed) {
                        ImStore.conversationChanged(me, c, false, unreadBefore);
                    }
                }
            }
            callback.onSuccess();
        });
    }

    /** The logged-in user's messages with these ids. */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMMessage> found = new ArrayList<>();
            for (ImStore.Conversation c : me.conversations.values()) {
                for (V2TIMMessage m : c.messages) {
                    if (messageIDList.contains(m.msgID)) {
                        found.add(m);
                    }
                }
            }
            callback.onSuccess(found);
        });
    }

    /** count messages before lastMsg (or the latest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setUserID(userID);
        option.setCount(count);
        option.setLastMsg(lastMsg);
        getHistoryMessageList(option, callback);
    }

    /** count messages before lastMsg (or the latest), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setGroupID(groupID);
        option.setCount(count);
        option.setLastMsg(lastMsg);
        getHistoryMessageList(option, callback);
    }

    /**
     * A page of the logged-in user's conversation: older messages come newest first, newer ones
     * oldest first. Without lastMsg or lastMsgSeq, older starts at the latest message and newer
     * at the first.
     */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            String groupID = option.getGroupID();
            String userID = option.getUserID();
            if (option.getCount() <= 0 || (TextUtils.isEmpty(groupID) && TextUtils.isEmpty(userID))) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "count and user or group id are required");
                return;
            }
            if (!TextUtils.isEmpty(groupID)) {
                ImStore.join(groupID, me.id);
            }
            ImStore.Conversation c = me.conversations.get(
                    ImStore.conversationId(TextUtils.isEmpty(groupID) ? userID : null, TextUtils.isEmpty(groupID) ? null : groupID));
            // Cloud and local get types read the same in-memory store in this stub; in the SDK,
            // the local types read only the device's copy.
            boolean older = option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                    || option.getGetType() == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG;
            V2TIMMessage lastMsg = option.getLastMsg();
            boolean anchored = lastMsg != null && lastMsg.seq > 0;
            long anchor = anchored ? lastMsg.seq : option.getLastMsgSeq();
            // lastMsg itself is left out, the message at lastMsgSeq is included
            boolean inclusive = !anchored;
            List<V2TIMMessage> page = new ArrayList<>();
            List<V2TIMMessage> all = c == null ? new ArrayList<>() : c.messages;
            if (older) {
                for (int i = all.size() - 1; i >= 0 && page.size() < option.getCount(); i--) {
                    long seq = all.get(i).seq;
                    if (anchor <= 0 || seq < anchor || (inclusive && seq == anchor)) {
                        page.add(all.get(i));
                    }
                }
            } else {
                for (int i = 0; i < all.size() && page.size() < option.getCount(); i++) {
                    long seq = all.get(i).seq;
                    if (anchor <= 0 || seq > anchor || (inclusive && seq == anchor)) {
                        page.add(all.get(i));
                    }
                }
            }
            callback.onSuccess(page);
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markAsRead(ImStore.conversationId(userID, null), callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markAsRead(ImStore.conversationId(null, groupID), callback);
    }

    private void markAsRead(String conversationID, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            ImStore.Conversation c = me.conversations.get(conversationID);
            if (c != null && c.unread() > 0) {
                long unreadBefore = me.totalUnread();
                for (V2TIMMessage m : c.messages) {
                    m.read = true;
                }
                ImStore.conversationChanged(me, c, false, unreadBefore);
            }
            callback.onSuccess();
        });
    }

    /** Empties the logged-in user's conversation with userID; the conversation stays. */
    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        clearHistory(ImStore.conversationId(userID, null), callback);
    }

    /** Empties the logged-in user's group conversation; the conversation stays. */
    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        clearHistory(ImStore.conversationId(null, groupID), callback);
    }

    private void clearHistory(String conversationID, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            ImStore.Conversation c = me.conversations.get(conversationID);
            if (c != null && !c.messages.isEmpty()) {
                long unreadBefore = me.totalUnread();
                c.messages.clear();
                ImStore.conversationChanged(me, c, false, unreadBefore);
            }
            callback.onSuccess();
        });
    }

    /** The logged-in user's receive option for a group: 0 receive, 1 do not receive, 2 receive without notice. */
    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (TextUtils.isEmpty(groupID) || opt < 0 || opt > 2) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "group id and an option 0..2 are required");
                return;
            }
            me.recvOpts.put(groupID, opt);
            ImStore.Conversation c = me.conversations.get(ImStore.conversationId(null, groupID));
            if (c != null) {
                ImStore.conversationChanged(me, c, false, me.totalUnread());
            }
            callback.onSuccess();
        });
    }
}
