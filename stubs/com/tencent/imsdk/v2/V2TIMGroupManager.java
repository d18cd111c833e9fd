// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Groups as the logged-in user sees them (groups themselves are kept on the app's server). */
public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (groupIDList == null || groupIDList.isEmpty()) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "no group id");
                return;
            }
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String id : groupIDList) {
                // This stub reports any id as a group, known or not; the SDK flags unknown groups
                // in each result's code.
                results.add(new V2TIMGroupInfoResult(new V2TIMGroupInfo(id, me.recvOpt(id))));
            }
            callback.onSuccess(results);
        });
    }
}
