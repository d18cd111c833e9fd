/*
 * Event message, tagged through EventBusMessage, reporting a chosen photo or video: file paths,
 * its MediaInfo, trim window, size, duration, checksum, crop rectangle and mode, and rotation
 * values.
 */
package com.example.module_publish.model.bean;

public class SelectPhotoAndVideoEvent extends EventBusMessage {
    public int mOpenType;
    public String videoFilepath;
    public String mRealVideoFilepath;//视频原始Path
    public String videoThumbPath;
    public MediaInfo mediaInfo;
    public String type;

    public float start;
    public float end;

    public int videoWidth;
    public int videoHeight;
    public float videoDuration;

    public String md5;

    public LocalVideoJSONBean.Rect rect;

    public int videoCropMode;
    public int videoTop;

    public int videoDegree;

    public int videoRotateDegree;

    public int picDegree = 0 ; //照片的旋转角度


    public SelectPhotoAndVideoEvent(String tag) {
        super(tag);
    }

    public SelectPhotoAndVideoEvent(String tag, String type){
        super(tag);
        this.type = type;
    }

    /**
     * The videoName argument is stored in type, and rotate goes to videoRotateDegree; other fields
     * keep their defaults.
     */
    public SelectPhotoAndVideoEvent(String tag, String videoName, float startTime, float endTime, int rotate){
        super(tag);
        this.type = videoName;
        this.start = startTime;
        this.end = endTime;
        this.videoRotateDegree = rotate;
    }
}
