// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the stand-in, for the app's server stand-in: it issues the login signs, kicks
 * users offline and sends the server's messages.
 */
public final class ImStandIn {
    private static final String KEY = "im-stand-in-key-";

    private ImStandIn() {
    }

    /** The login sign of userId: hex HMAC-SHA256 of the user id, keyed by a fixed key plus the app id. */
    public static String userSig(int sdkAppId, String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((KEY + sdkAppId).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names the group conversations as the app's server names its groups: names gives a group id's name. */
    public static void nameGroups(java.util.function.UnaryOperator<String> names) {
        ImStore.groupNames = names;
    }

    /** Logs userId out, if logged in, and tells the SDK listeners (onKickedOffline). */
    public static void kickOffline(String userId) {
        ImStore.post(() -> {
            if (userId == null || !userId.equals(ImStore.loginUser)) {
                return;
            }
            ImStore.loginUser = null;
            for (V2TIMSDKListener l : ImStore.sdkListeners) {
                l.onKickedOffline();
            }
        });
    }

    /**
     * Sends a custom message from one user to another on the server's behalf (the server's own
     * sends, e.g. a shared card): both users keep a copy and the receiver's listeners are told.
     */
    public static void sendCustomMessage(String fromUser, String toUser, byte[] data) {
        send(fromUser, toUser, null, data);
    }

    /**
     * Sends a custom message from a user to a group on the server's behalf: it goes into the
     * group's log and to its members, as a member's own send does.
     */
    public static void sendGroupCustomMessage(String fromUser, String groupID, byte[] data) {
        send(fromUser, null, groupID, data);
    }

    private static void send(String fromUser, String toUser, String groupID, byte[] data) {
        ImStore.post(() -> {
            ImStore.User from = ImStore.user(fromUser);
            V2TIMMessage m = new V2TIMMessage(new V2TIMCustomElem(data));
            m.msgID = "standin-server-" + java.util.UUID.randomUUID();
            m.timestamp = System.currentTimeMillis() / 1000;
            m.sender = fromUser;
            m.nickName = from.nickName;
            m.faceUrl = from.faceUrl;
            m.userID = toUser;
            m.groupID = groupID;
            m.self = true;
            m.read = true;
            m.seq = ImStore.nextSeq(ImStore.chatOf(m));
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            if (groupID == null) {
                ImStore.store(from, m);
                ImStore.store(ImStore.user(toUser), m.copyFor(toUser));
                return;
            }
            ImStore.join(groupID, fromUser);
            ImStore.store(from, m);
            ImStore.log(groupID, m);
            for (String member : ImStore.members(groupID)) {
                if (!member.equals(fromUser) && ImStore.user(member).recvOpt(groupID) != 1) {
                    ImStore.store(ImStore.user(member), m.copyFor(member));
                }
            }
        });
    }
}
