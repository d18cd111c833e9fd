// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    private int logLevel;

    public void setLogLevel(int logLevel) {
        // The level is stored but never read here, so logging does not change, unlike the SDK,
        // where this sets how much it logs.
        this.logLevel = logLevel;
    }
}
