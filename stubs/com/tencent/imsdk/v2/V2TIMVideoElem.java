// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import android.net.Uri;

import java.io.File;

/** A video with its snapshot. The sender's copy has the local paths; receivers download them. */
public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    String videoUUID;
    long videoSize;
    int duration;
    String snapshotPath;
    String snapshotUUID;
    int snapshotWidth;
    int snapshotHeight;
    /** The uploaded copies in the stand-in's store, set when the message is sent. */
    String storedVideo;
    String storedSnapshot;

    public String getVideoUUID() {
        return videoUUID;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public int getSnapshotWidth() {
        return snapshotWidth;
    }

    public int getSnapshotHeight() {
        return snapshotHeight;
    }

    /** The address of the uploaded video; fails while the message is not sent. */
    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        ImStore.post(() -> {
            if (storedVideo == null) {
                callback.onError(ImStore.ERR_FILE_NOT_FOUND, "video not uploaded");
            } else {
                // Gives a file: URI of the store's copy, where the real SDK gives a download
                // address on its server.
                callback.onSuccess(Uri.fromFile(new File(storedVideo)).toString());
            }
        });
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        ImStore.download(storedVideo, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        ImStore.download(storedSnapshot, path, callback);
    }

    @Override
    int elemType() {
        return V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO;
    }

    @Override
    V2TIMElem copy(boolean keepPath) {
        V2TIMVideoElem c = new V2TIMVideoElem();
        c.videoPath = keepPath ? videoPath : "";
        c.videoUUID = videoUUID;
        c.videoSize = videoSize;
        c.duration = duration;
        c.snapshotPath = keepPath ? snapshotPath : "";
        c.snapshotUUID = snapshotUUID;
        c.snapshotWidth = snapshotWidth;
        c.snapshotHeight = snapshotHeight;
        c.storedVideo = storedVideo;
        c.storedSnapshot = storedSnapshot;
        return c;
    }
}
