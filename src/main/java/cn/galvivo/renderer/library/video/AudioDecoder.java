/*
 * Declares a native audio decoder whose every method is implemented in native code, covering
 * opening, preparation, decoding, seeking and output format control.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class AudioDecoder extends NativeObject {
    /**
     * Returns an AudioDecoder, so construction and init can be chained in one expression.
     */
    public native AudioDecoder init(String filePath);
    public native void readAudioFormat();
    public native void prepare();
    public native AudioFrame getNextFrame();
    /**
     * The two seek overloads take the target as seconds or as an AVTime.
     */
    public native void seek(double dt);
    public native void seek(AVTime dt);
    public native AVTime getAudioDuration();
    public native double getDurationSeconds();
    /**
     * Output sample rate, sample format, channel count and channel layout each have a setter; only
     * channel count lacks a getter here.
     */
    public native void setOutSampleRate(int outSampleRate);
    public native int getOutSampleRate();
    public native void setOutSampleFormat(int outSampleFormat);
    public native int getOutSampleFormat();
    public native void setOutChannels(int outChannels);
    public native void setOutChannelLayout(long outChannelLayout);
    public native long  getOutChannelLayout();
    public native int getBitRate();
    public native String getFilePath();
    public native void restart();
    public native void reset();
    public native void stop();
}
