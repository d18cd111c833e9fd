/*
 * On the UI thread, passes the transcode input path to startCropImg, which posts the result event.
 */
package com.example.module_publish.activity;

public class PathRefreshTask implements Runnable {
    public final CropCallback callback;

    public PathRefreshTask(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startCropImg(callback.sourcePath);
    }
}
