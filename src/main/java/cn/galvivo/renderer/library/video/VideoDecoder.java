/*
 * Declares a native video decoder whose methods are all native, covering preparation, stream
 * metadata (duration, frame rate, rotation degree, size, bit rate), frame decoding, seeking and
 * playback control.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class VideoDecoder extends NativeObject {
    public native String getFilePath();
    public native void prepare();
    public native double getSpeed();
    public native double getDurationSeconds();
    /**
     * Frame rate and time base come back as AVRational, while the source and target frame rates
     * below are doubles.
     */
    public native AVRational getFrameRate();
    public native AVTime getVideoDuration();
    public native AVRational getTimeBase();
    public native int getDegree();
    public native int getWidth();
    public native int getHeight();
    public native int getBitRate();
    public native double getTargetFrameRate();
    public native void setTargetFrameRate(double rate);
    public native double getSourceFrameRate();
    public native boolean isFinished();
    public native int getSourceFrameIndex();
    public native int getTargetFrameIndex();
    public native VideoFrame getNextFrame();
    /**
     * Seeking can target an AVTime, seconds, or a frame index.
     */
    public native void seek(AVTime dt);
    public native void seekSecond(double dt);
    public native void seekFrame(int i);
    public native void setSpeed(double speed);
    public native void restartSecond(double dt);
    public native void restart();
    public native void reset();
    public native void stop();
}
