// Stand-in for the renderer library's FFmpeg video decoder (cn.galvivo.renderer, native, not served here;
// a renderer): the format comes from the platform's MediaMetadataRetriever and frames from its
// getFrameAtTime, stepping at the target frame rate.
package cn.galvivo.renderer.library.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class FFMpegVideoDecoder {

    private String path;
    private MediaMetadataRetriever retriever;
    private double durationSeconds;
    private int width;
    private int height;
    private int degree;
    private int bitRate;
    private double sourceFrameRate = 30;
    private double targetFrameRate;
    private int sourceFrameIndex;
    private int targetFrameIndex;

    public FFMpegVideoDecoder init(String path) {
        this.path = path;
        return this;
    }

    /** Reads the format only. */
    public void readVideoFormat() throws IOException {
        if (path == null || !new File(path).exists()) {
            throw new IOException("no video at " + path);
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            durationSeconds = number(r, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0;
            width = (int) number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = (int) number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            degree = (int) number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            bitRate = (int) number(r, MediaMetadataRetriever.METADATA_KEY_BITRATE);
            double frames = number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            if (frames > 0 && durationSeconds > 0) {
                sourceFrameRate = frames / durationSeconds;
            }
        } finally {
            r.release();
        }
        if (targetFrameRate == 0) {
            targetFrameRate = sourceFrameRate;
        }
    }

    /** Reads the format and opens the video for frames. */
    public void prepare() throws IOException {
        readVideoFormat();
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
    }

    private static double number(MediaMetadataRetriever r, int key) {
        String v = r.extractMetadata(key);
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The frame at the current target index, then the index moves on; null past the end. */
    public VideoFrame getNextFrame() {
        if (retriever == null) {
            return null;
        }
        double second = targetFrameIndex / targetFrameRate;
        if (second > durationSeconds) {
            return null;
        }
        Bitmap frame = retriever.getFrameAtTime((long) (second * 1000000), MediaMetadataRetriever.OPTION_CLOSEST);
        targetFrameIndex++;
        sourceFrameIndex = (int) (second * sourceFrameRate);
        return frame == null ? null : new VideoFrame(frame);
    }

    public void seekFrame(int index) {
        targetFrameIndex = Math.max(0, index);
    }

    public void seekSecond(double second) {
        targetFrameIndex = (int) Math.max(0, Math.round(second * targetFrameRate));
    }

    /** Frames are taken by time, so every frame is a sync point here. */
    public void seekToClosestSync(double second) {
        seekSecond(second);
    }

    public double getDurationSeconds() {
        return durationSeconds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDegree() {
        return degree;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setTargetFrameRate(double frameRate) {
        targetFrameRate = frameRate;
    }

    public double getSourceFrameRate() {
        return sourceFrameRate;
    }

    public double getTargetFrameRate() {
        return targetFrameRate;
    }

    public int getSourceFrameIndex() {
        return sourceFrameIndex;
    }

    public int getTargetFrameIndex() {
        return targetFrameIndex;
    }

    public void __destroy__() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
