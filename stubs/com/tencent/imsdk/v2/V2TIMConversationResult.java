// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.List;

/** One page of the conversation list; nextSeq is where the next page starts. */
public class V2TIMConversationResult {
    private final List<V2TIMConversation> conversationList;
    private final long nextSeq;

    V2TIMConversationResult(List<V2TIMConversation> conversationList, long nextSeq) {
        this.conversationList = conversationList;
        this.nextSeq = nextSeq;
    }

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }

    public long getNextSeq() {
        return nextSeq;
    }
}
