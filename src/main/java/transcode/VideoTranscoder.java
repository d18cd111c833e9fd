/*
 * Wraps one VideoProcessor job. The constructor fills a TransVideoInfo; start2 checks that the
 * input exists, builds the processor and bridges its TranscodeListener events onto the single
 * TranscodeCallback; cancel stops the job and reports the end itself. Each bridge method reads the
 * callback field when it fires, so setCallback should come before start2 or early events are lost.
 * pause only releases the processor's resources and keeps the reference.
 */
package transcode;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import video.transcode.TranscodeListener;
import video.transcode.VideoProcessor;

/**
 * Cuts [start, end] seconds of a video into outputPath at the given bitrate, on the tree's
 * transcoder (VideoProcessor). The callback gets the output path, or null on failure, and the
 * cancelled flag when cancel() ended the job.
 */
public class VideoTranscoder {

    public interface TranscodeCallback {
        void onFinished(String path, boolean cancelled);

        void onProgress(long duration, long current);
    }

    /**
     * Filled once by the constructor and handed to every VideoProcessor that start2 builds.
     */
    private final TransVideoInfo info = new TransVideoInfo();
    private VideoProcessor processor;
    private TranscodeCallback callback;

    public VideoTranscoder(String inputPath, String outputPath, float start, float end, int bitrate) {
        info.inputPath = inputPath;
        info.outputPath = outputPath;
        info.start = start;
        info.end = end;
        info.outputBitrate = bitrate;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the job; the result comes through the callback.
     */
    public void start2() throws IOException {
        if (!new File(info.inputPath).exists()) {
            // This throws before any processor exists, so cancel and pause stay no-ops afterwards.
            throw new FileNotFoundException(info.inputPath);
        }
        processor = new VideoProcessor(info);
        processor.setListener(new TranscodeListener() {
            @Override
            public void onSuccess(String outputPath) {
                if (callback != null) {
                    callback.onFinished(outputPath, false);
                }
            }

            @Override
            public void onError(String e) {
                if (callback != null) {
                    // The error text is dropped; a failure reaches the callback only as a null
                    // path with cancelled false.
                    callback.onFinished(null, false);
                }
            }

            @Override
            public void onProgress(long duration, long progressUS) {
                if (callback != null) {
                    callback.onProgress(duration, progressUS);
                }
            }
        });
        processor.startTranscode();
    }

    /**
     * Frees the decoder and extractor once the job is over.
     */
    public void pause() {
        if (processor != null) {
            processor.releaseResources();
        }
    }

    public void cancel() {
        if (processor != null) {
            processor.cancel();
            // Cleared so that a second cancel neither cancels again nor reports a second finish.
            processor = null;
            if (callback != null) {
                // Reported here, as a null path with cancelled true.
                callback.onFinished(null, true);
            }
        }
    }
}
