/*
 * Gathers the source properties and output settings for one video transcode, which goes from the
 * input path through a temporary output to the final output path.
 */
package cn.galvivo.module_publish.model.bean;

import android.media.MediaFormat;

public class TransVideoInfo {
    public String inputPath;
    public String outputPath;
    public String tempOutputPath;
    public double start;
    public double end;
    public double duration;

    public int outputWidth;
    public int outputHeight;
    /**
     * Defaults to 3000 * 1000, that is 3,000,000.
     */
    public int outputBitrate = 3000 * 1000;
    public int outputFramerate;
    public int outputMaxFramerate = 30;

    public int videoWidth;
    public int videoHeight;
    public double sourceFrameRate;
    public int sourceBitRate;
    public String mime;
    /**
     * Rotation is kept as text, not as a number.
     */
    public String rotation;

    //一般不用改变
    public int currentTrackCount = 0;
    public int outputFrameInterval = 2;

    public MediaFormat mediaFormat;
}
