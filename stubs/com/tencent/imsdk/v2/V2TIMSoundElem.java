// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

/** A voice clip. The sender's copy has the local path; receivers download it. */
public class V2TIMSoundElem extends V2TIMElem {
    String path;
    String uuid;
    int duration;
    /** The uploaded copy in the stand-in's store, set when the message is sent. */
    String stored;

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        ImStore.download(stored, path, callback);
    }

    @Override
    int elemType() {
        return V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
    }

    @Override
    V2TIMElem copy(boolean keepPath) {
        V2TIMSoundElem c = new V2TIMSoundElem();
        c.path = keepPath ? path : "";
        c.uuid = uuid;
        c.duration = duration;
        c.stored = stored;
        return c;
    }
}
