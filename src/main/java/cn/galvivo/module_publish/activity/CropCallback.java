/*
 * Relays a CropTask transcode back to its activity: progress becomes a dialog percentage, a null
 * path opens the retry prompt, any other path becomes the new source, and cancellation ends
 * quietly.
 */
package cn.galvivo.module_publish.activity;

import transcode.VideoTranscoder;

import app.AppContext;

public class CropCallback implements VideoTranscoder.TranscodeCallback {
    final CropTask task;

    public CropCallback(CropTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(String path, boolean cancelled) {
        // Dropping the cropper first stops the dismiss listener from cancelling a finished run.
        task.activity.cropper.pause();
        task.activity.cropper = null;

        if (cancelled) {
            return;
        }

        if (path == null) {
            task.activity.runOnUiThread(new RetryPromptRunnable(this));
        } else {
            task.activity.setVideoSource(path);
        }
    }

    @Override
    public void onProgress(long duration, long current) {
        if (task.activity.progressDialog != null && task.activity.progressDialog.isShowing()) {
            AppContext.INSTANCE.getMainHandler().post(new ProgressRunnable(this, current, duration));
        }
    }
}
