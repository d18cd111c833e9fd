/*
 * Event message saying that a photo or video was added to or removed from the selection. It
 * carries the item along with its video clip, crop and rotation values.
 */
package cn.galvivo.module_publish.model.bean;

import cn.galvivo.module_chat.event.EventBusMessage;

public class SelectPhotoAndVideoEvent extends EventBusMessage {
    public String type;//"video"/"photo"
    public boolean isAdd;//true 新增，false 删除

    /**
     * Set directly by the sender, since no constructor takes it.
     */
    public MediaInfo mediaInfo;

    public int videoDegree;//视频旋转角度
    public float videoDuration; //视频时长（秒级）
    public float start;
    public float end;
    public int videoTop;
    public int videoWidth;
    public int videoHeight;
    public String videoFilepath;
    public LocalVideoJSONBean.Rect rect;
    public int videoCropMode;//-1不裁切  -2裁剪  -3x=0 y=屏幕中部-16:9的位置
    public String md5;
    public int videoRotateDegree;
    public String videoThumbPath;
    public String mRealVideoFilepath;
    public int mOpenType;

    public int picDegree;

    public SelectPhotoAndVideoEvent(String message) {
        super(message);
    }

    /**
     * Each constructor fills only the fields it takes. The rest keep Java defaults (0, false,
     * null) unless the sender sets them.
     */
    public SelectPhotoAndVideoEvent(String message, String type, boolean isAdd) {
        super(message);
        this.type = type;
        this.isAdd = isAdd;
    }

    public SelectPhotoAndVideoEvent(String message, String type, boolean isAdd,float start, float end, int videoRotateDegree) {
        super(message);
        this.type = type;
        this.isAdd = isAdd;
        this.start = start;
        this.end = end;
        this.videoRotateDegree = videoRotateDegree;
    }
}
