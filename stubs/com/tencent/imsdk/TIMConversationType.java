// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (v2.ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk;

/** The kind of a conversation in the old TIM API. */
public enum TIMConversationType {
    /**
     * Lacks the SDK's Invalid and System kinds.
     */
    C2C,
    Group
}
