/*
 * Inspects the source video and fills TransVideoInfo, then drives a TranscodeTask and relays its
 * callbacks. The constructor opens a VideoReader and a MediaExtractor and calls prepareVideoInfo
 * at once. That method sets a temp output path, reads mime, frame rate, size, duration, bitrate
 * and rotation, and computes even output dimensions capped at a 1080 or 720 tier. startTranscode
 * hands this info to a new task; cancel flags the task and frees the extractor and reader.
 */
package video.transcode;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.renderer.VideoReader;

import java.io.File;
import java.io.IOException;

import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;

public class VideoProcessor {

    public VideoReader videoReader;

    public TransVideoInfo videoInfo;

    public MediaExtractor extractor;

    public TranscodeTask transcodeTask;

    public TranscodeListener listener;
    public int pendingCount = 0;

    public VideoProcessor(TransVideoInfo info) {
        videoInfo = info;
        videoReader = new VideoReader(videoInfo.inputPath);
        extractor = new MediaExtractor();

        /**
         *  对视频进行分析
         */
        prepareVideoInfo();
    }

    /**
     * Returns the first track format whose mime starts with "video". Returns null when there is
     * none or setDataSource throws IOException; the extractor keeps this source afterward.
     */
    public final MediaFormat findVideoTrackFormat(String srcFile) {
        try {
            extractor.setDataSource(srcFile);
            // 得到轨道个数开始遍历判断轨道类型
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video")) {
                    return format;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public final void prepareVideoInfo() {
        // A blank input path leaves every derived field unset.
        if (StringUtils.isBlankString(videoInfo.inputPath)) {
            return;
        }
        // Takes the base name between the last / and the last . of outputPath, so /x/clip.mp4
        // gives tmpVideoDir + clip_tmp.mp4, joined with no separator. Without such a . the
        // substring call throws.
        String name = videoInfo.outputPath.substring(videoInfo.outputPath.lastIndexOf("/") + 1, videoInfo.outputPath.lastIndexOf("."));
        videoInfo.tempOutputPath = StoragePaths.tmpVideoDir
                .concat(name)
                .concat("_tmp.mp4");

        Logger.logDebug("mytest cropVideo temp : " + videoInfo.tempOutputPath);

        File tmpFile = new File(StoragePaths.tmpVideoDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        File transFile = new File(StoragePaths.transVideoDir);
        if (!transFile.exists()) {
            transFile.mkdirs();
        }

        MediaFormat format = findVideoTrackFormat(videoInfo.inputPath);
        if (format != null) {
            videoInfo.mime = format.getString(MediaFormat.KEY_MIME);
            videoInfo.mediaFormat = format;
            try {
                // getInteger throws when KEY_FRAME_RATE is absent; the finally then uses the
                // reader's rate if the value is still 0.
                videoInfo.sourceFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (videoInfo.sourceFrameRate == 0) {
                    videoInfo.sourceFrameRate = videoReader.getSourceFrameRate();
                }
            }
        }

        // When an encoder exists for the source mime, metadata comes from MediaMetadataRetriever;
        // otherwise it comes from the reader. A null mime takes the reader path.
        if (MediaUtils.findEncoderCapabilities(videoInfo.mime) != null) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoInfo.inputPath);

                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata is in milliseconds, so 12345 becomes 12.345. A missing
                // duration or bitrate makes parsing throw out of the constructor.
                videoInfo.duration = Long.valueOf(duration) / 1000.0f;
                videoInfo.sourceBitRate = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                videoInfo.rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                // Size is set only when rotation and a format both exist. A rotation of 90 or 270
                // swaps it, so a 1920x1080 track rotated 90 gives 1080 wide and 1920 high.
                if (videoInfo.rotation != null && format != null) {
                    int rotate = Integer.parseInt(videoInfo.rotation);
                    if (rotate == 90 || rotate == 270) {
                        videoInfo.videoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
                        videoInfo.videoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                    } else {
                        videoInfo.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        videoInfo.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }
            } finally {
                try {
                    // Release failures are only printed, so they don't replace an exception from
                    // the try.
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            videoInfo.videoWidth = videoReader.getVideoWidth();
            videoInfo.videoHeight = videoReader.getVideoHeight();
            videoInfo.duration = videoReader.getDuration();
            videoInfo.sourceFrameRate = videoReader.getSourceFrameRate();
        }

        // A preset rate is kept; otherwise the source rate is capped by outputMaxFramerate, e.g.
        // 60 with a cap of 30 gives 30.
        if (videoInfo.outputFramerate == 0) {
            videoInfo.outputFramerate = (int) Math.min(videoInfo.sourceFrameRate, videoInfo.outputMaxFramerate);
        }
        videoInfo.outputWidth = videoInfo.videoWidth;
        videoInfo.outputHeight = videoInfo.videoHeight;
        float acsRatio = videoInfo.videoWidth * 1.0f / videoInfo.videoHeight;
        // Landscape pins the height, and anything else pins the width, to 1080 or 720 when that
        // side is at least that large; otherwise the side is kept. The other side follows the
        // ratio and is truncated, so 3840x2160 gives (int)(1080·1.7777778) = 1920 by 1080.
        if (videoInfo.videoWidth > videoInfo.videoHeight) {
            if (videoInfo.videoHeight >= 1080) {
                videoInfo.outputHeight = 1080;
            } else if (videoInfo.videoHeight >= 720) {
                videoInfo.outputHeight = 720;
            }
            videoInfo.outputWidth = (int) (videoInfo.outputHeight * acsRatio);
        } else {
            if (videoInfo.videoWidth >= 1080) {
                videoInfo.outputWidth = 1080;
            } else if (videoInfo.videoWidth >= 720) {
                videoInfo.outputWidth = 720;
            }
            videoInfo.outputHeight = (int) (videoInfo.outputWidth / acsRatio);
        }

        // Odd sizes grow by one, e.g. 853 becomes 854, so both output dimensions end up even.
        if (videoInfo.outputWidth % 2 != 0) {
            videoInfo.outputWidth = videoInfo.outputWidth + 1;
        }

        if (videoInfo.outputHeight % 2 != 0) {
            videoInfo.outputHeight = videoInfo.outputHeight + 1;
        }
    }

    /**
     * Frees only this object's extractor and reader; the threads free their own reader, decoder
     * and encoders.
     */
    public void releaseResources() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (videoReader != null) {
            videoReader.close();
            videoReader = null;
        }
    }

    /**
     * 设置回调
     */
    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * 开始转码
     */
    public void startTranscode() {
        // Each call makes a new task, and with it a new muxer on the temp path.
        transcodeTask = new TranscodeTask(videoInfo);
        transcodeTask.setListener(new TranscodeListener() {
            @Override
            public void onSuccess(String outputPath) {
                notifySuccess(outputPath);
            }

            @Override
            public void onError(String e) {
                notifyError(e);
            }

            @Override
            public void onProgress(long duration, long progressUS) {
                if (listener != null) {
                    listener.onProgress(duration, progressUS);
                }
            }
        });
        transcodeTask.start();
    }

    /**
     * 取消
     */
    public void cancel() {
        // Dropping the reference does not stop the threads. They see the flag at their next loop
        // check, and any errors they report still reach this listener.
        if (transcodeTask != null) {
            transcodeTask.setCancelled(true);
            transcodeTask = null;
        }
        releaseResources();
    }

    public final void notifySuccess(String outputPath) {
        if (listener != null) {
            listener.onSuccess(outputPath);
        }
    }

    public final void notifyError(String e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}
