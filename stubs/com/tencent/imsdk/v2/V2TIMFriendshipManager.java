// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's blacklist: one-to-one messages from its users are refused. */
public class V2TIMFriendshipManager {
    V2TIMFriendshipManager() {
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                me.blackList.add(id);
                results.add(new V2TIMFriendOperationResult(id, 0));
            }
            callback.onSuccess(results);
        });
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                me.blackList.remove(id);
                results.add(new V2TIMFriendOperationResult(id, 0));
            }
            callback.onSuccess(results);
        });
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMFriendInfo> infos = new ArrayList<>();
            for (String id : me.blackList) {
                infos.add(new V2TIMFriendInfo(id));
            }
            callback.onSuccess(infos);
        });
    }
}
