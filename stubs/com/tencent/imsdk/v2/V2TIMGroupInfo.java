// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private final String groupID;
    private final int recvOpt;

    V2TIMGroupInfo(String groupID, int recvOpt) {
        this.groupID = groupID;
        this.recvOpt = recvOpt;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The logged-in user's receive option: 0 receive, 1 do not receive, 2 receive without notice. */
    public int getRecvOpt() {
        return recvOpt;
    }
}
