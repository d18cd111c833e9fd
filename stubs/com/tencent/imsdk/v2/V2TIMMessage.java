// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A message as one user sees it: each user has a copy of their own (isSelf, read state, local
 * paths), sharing the message id, sequence number and time with the other copies.
 */
public class V2TIMMessage {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    String msgID;
    long seq;
    /** Seconds. */
    long timestamp;
    String sender;
    String nickName;
    String faceUrl;
    /** For one-to-one messages the other user; null for group messages. */
    String userID;
    String groupID;
    int status = V2TIM_MSG_STATUS_SENDING;
    boolean self;
    boolean read;
    List<String> groupAtUserList = new ArrayList<>();
    /** Kept with this user's copy only. */
    private int localCustomInt;
    V2TIMElem elem;

    V2TIMMessage(V2TIMElem elem) {
        this.elem = elem;
    }

    /** The copy of this message that user owner keeps. */
    V2TIMMessage copyFor(String owner) {
        boolean mine = owner.equals(sender);
        V2TIMMessage c = new V2TIMMessage(V2TIMElem.copyChain(elem, mine));
        c.msgID = msgID;
        c.seq = seq;
        c.timestamp = timestamp;
        c.sender = sender;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.groupID = groupID;
        c.userID = groupID != null ? null : (mine ? userID : sender);
        c.status = status;
        c.self = mine;
        c.read = mine;
        c.groupAtUserList = new ArrayList<>(groupAtUserList);
        return c;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public void setLocalCustomInt(int localCustomInt) {
        this.localCustomInt = localCustomInt;
    }

    /** The type of the first element. */
    public int getElemType() {
        return elem == null ? V2TIM_ELEM_TYPE_NONE : elem.elemType();
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMFaceElem getFaceElem() {
        return elem instanceof V2TIMFaceElem ? (V2TIMFaceElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return elem instanceof V2TIMGroupTipsElem ? (V2TIMGroupTipsElem) elem : null;
    }
}
