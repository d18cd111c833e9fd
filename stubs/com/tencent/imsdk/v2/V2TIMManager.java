// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Init, login and users' profiles; the other managers hang off it. */
public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    /**
     * This stub ignores config; the SDK takes its log level and log listener from it.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        ImStore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImStore.sdkAppId = sdkAppID;
        ImStore.initialized = true;
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        ImStore.sdkListeners.add(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        ImStore.groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        ImStore.groupListeners.remove(listener);
    }

    /** Logs userID in; userSig must be the sign that ImStandIn.userSig gives for this app id and user. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        ImStore.post(() -> {
            if (!ImStore.initialized) {
                callback.onError(ImStore.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "user id and sign are required");
            } else if (!userSig.equals(ImStandIn.userSig(ImStore.sdkAppId, userID))) {
                callback.onError(ImStore.ERR_USER_SIG_INVALID, "invalid user sign");
            } else {
                ImStore.user(userID);
                ImStore.loginUser = userID;
                callback.onSuccess();
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.loginUser = null;
            callback.onSuccess();
        });
    }

    /** The logged-in user's id, or null. */
    public String getLoginUser() {
        return ImStore.loginUser;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        ImStore.post(() -> {
            if (userIDList == null || userIDList.isEmpty()) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "no user id");
                return;
            }
            List<V2TIMUserFullInfo> infos = new ArrayList<>();
            for (String id : userIDList) {
                if (id == null) {
                    continue;
                }
                ImStore.User u = ImStore.user(id);
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                info.nickName = u.nickName;
                info.faceUrl = u.faceUrl;
                infos.add(info);
            }
            callback.onSuccess(infos);
        });
    }

    /** Sets the logged-in user's nickname and face url; messages sent from now on carry them. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (info.nickName != null) {
                me.nickName = info.nickName;
            }
            if (info.faceUrl != null) {
                me.faceUrl = info.faceUrl;
            }
            callback.onSuccess();
        });
    }
}
