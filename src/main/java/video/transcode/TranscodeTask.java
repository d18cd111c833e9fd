/*
 * Runs one transcode as an audio thread and a video thread that write into a single MediaMuxer on
 * videoInfo.tempOutputPath. start resets the shared track counter, then launches both threads with
 * listeners that record success, map errors to fixed messages and forward only video progress.
 * Each success calls tryFinish, which after both succeed releases the muxer, moves the temp file
 * to outputPath and reports success once. Cancelling is pushed to both threads and blocks that
 * final step.
 */
package video.transcode;

import android.media.MediaMuxer;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;

import java.io.IOException;

public class TranscodeTask {
    public final TransVideoInfo videoInfo;
    public VideoEncodeThread videoThread;
    public AudioTranscodeThread audioThread;

    public MediaMuxer muxer;
    public boolean cancelled;

    public TranscodeListener listener;

    /**
     * Written by the worker threads and read in tryFinish.
     */
    private volatile boolean audioSucceeded;
    private volatile boolean videoSucceeded;
    private boolean finished;

    /**
     * On failure muxer stays null, and the threads throw when they reach their format change.
     */
    public TranscodeTask(TransVideoInfo info) {
        videoInfo = info;
        try {
            // 新建一个 mp4 合成器
            muxer = new MediaMuxer(videoInfo.tempOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field, so a second call does nothing.
     */
    public final void releaseMuxer() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    /**
     * 设置转码回调
     */
    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * Only threads that start has already created receive the flag.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (audioThread != null) {
            audioThread.setCancelled(cancelled);
        }
        if (videoThread != null) {
            videoThread.setCancelled(cancelled);
        }
    }

    /**
     * 开始转码
     */
    public void start() {

        // Reset before the threads start, since whichever thread sees the count reach 2 starts the
        // muxer.
        videoInfo.currentTrackCount = 0;
        // 转码音频
        audioThread = new AudioTranscodeThread(videoInfo, muxer);
        audioThread.setListener(new TranscodeListener() {
            @Override
            public void onSuccess(String outputPath) {
                audioSucceeded = true;
                tryFinish();
            }

            @Override
            public void onError(String e) {
                notifyError("音频解析异常，请选择其他视频");
            }

            @Override
            public void onProgress(long duration, long progressUS) {

            }
        });
        audioThread.start();

        // 转码视频
        videoThread = new VideoEncodeThread(videoInfo, muxer);
        videoThread.setListener(new TranscodeListener() {
            @Override
            public void onSuccess(String outputPath) {
                videoSucceeded = true;
                tryFinish();
            }

            @Override
            public void onError(String e) {
                notifyError("视频解析异常，请选择其他视频");
            }

            @Override
            public void onProgress(long duration, long progressUS) {
                if (listener != null) {
                    listener.onProgress(duration, progressUS);
                }
            }
        });
        videoThread.start();
    }

    /**
     * Called by each thread on success. Only the first call that finds both threads finished and
     * both successes reported, with no cancel, finalizes the muxer and moves the temp file to
     * outputPath.
     */
    public final synchronized void tryFinish() {
        if (audioThread.isFinished() && videoThread.isFinished() && audioSucceeded && videoSucceeded
                && !cancelled && !finished) {
            finished = true;
            try {
                releaseMuxer();
                MediaUtils.moveFile(videoInfo.tempOutputPath, videoInfo.outputPath);
                if (listener != null) {
                    listener.onSuccess(videoInfo.outputPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed move is reported after the muxer has already been released.
                notifyError("解析异常，请选择其他视频");
            }
        }
    }

    /**
     * Called from either worker thread.
     */
    public final void notifyError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

}
