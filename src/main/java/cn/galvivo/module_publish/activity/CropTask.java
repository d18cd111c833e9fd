package cn.galvivo.module_publish.activity;

import java.io.IOException;

import transcode.VideoTranscoder;

/**
 * This runs on a worker thread. The transcoder is stored on the activity so that dismissing the
 * dialog can cancel it. An IOException offers the retry prompt, as a failed transcode does.
 */
public class CropTask implements Runnable {
    final VideoCropActivity activity;
    final String outputPath;

    public CropTask(VideoCropActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        activity.cropper = new VideoTranscoder(activity.videoPath, outputPath, activity.getSegmentStart(), activity.getSegmentEnd(), activity.bitrate);
        activity.cropper.setCallback(new CropCallback(this));//裁剪回调

        try {
            activity.cropper.start2();
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(new RetryPromptRunnable(new CropCallback(this)));
        }
    }
}
