/*
 * Receives the transcoder's callbacks for the crop screen. On success it points the activity's
 * video fields at the transcoded file, re-reads duration, rotation and size from a new frame
 * grabber, and then posts PathRefreshTask to the UI thread. On error it posts ErrorToastTask
 * instead, so all view work runs on the UI thread.
 */
package com.example.module_publish.activity;

import android.graphics.RectF;

import b6.TranscodeListener;

import c6.VideoFrameGrabber;

import t2.CheckUtils;
import t2.FileNameUtils;

public class CropCallback implements TranscodeListener {
    public final VideoCropActivity activity;
    public final String sourcePath;

    public CropCallback(VideoCropActivity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    @Override
    public void onProgress(long total, long current) {

    }

    @Override
    public void onError(final String msg) {
        activity.runOnUiThread(new ErrorToastTask(this, msg));
    }

    @Override
    public void onSuccess(String videoPath) {

        String croppedPath = sourcePath;
        if (CheckUtils.isValid(videoPath)) {
            // realVideoPath keeps the transcode input (sourcePath) while videoFilePath moves to
            // the output; postSelectEvent reports both.
            activity.realVideoPath = croppedPath;
            activity.videoFilePath = videoPath;
            activity.videoInfo.path = activity.videoFilePath;
            activity.videoInfo.hash = FileNameUtils.getHash(activity.videoFilePath);

            VideoFrameGrabber grabber = new VideoFrameGrabber(activity.videoInfo.path);
            activity.videoInfo.grabber = grabber;
            activity.videoInfo.durationSec = (float) grabber.getDuration();
            activity.videoInfo.degree = grabber.getRotation() * 90;
            activity.videoInfo.size = new RectF(0, 0, grabber.getWidth(), grabber.getHeight());

            // Clamps the limit to the real length: a limit of 60 and a 45-second output give 45.
            if (activity.videoInfo.durationSec <= activity.videoInfo.maxDuration) {
                activity.videoInfo.maxDuration = activity.videoInfo.durationSec;
            }
        }
        // Runs even when videoPath is invalid, in which case the activity fields keep their
        // earlier values.
        activity.runOnUiThread(new PathRefreshTask(this));
    }


}
