// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

/** SDK events; override the ones of interest. */
public abstract class V2TIMSDKListener {
    /** The user was logged out by the server (see ImStandIn.kickOffline). */
    public void onKickedOffline() {
    }
}
