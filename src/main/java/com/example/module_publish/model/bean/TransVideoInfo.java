package com.example.module_publish.model.bean;

import android.media.MediaFormat;

/**
 * Mutable holder for one video transcode: input, output and temporary paths, source format, MIME
 * type, rotation, bit rate, frame rate, size and a track count starting at 0.
 */
public class TransVideoInfo {
    public double duration; //视频时长
    public String mInputPath;
    public String mOutputPath;
    public String mTempOutputPath;

    public MediaFormat mediaFormat;
    public String mime;

    public String rotation;
    public String mSourceBitRate;
    public double mSourceFrameRate;

    public int videoWidth;
    public int videoHeight;

    public int currentTrackCount = 0;


}
