/*
 * Event message that carries an edited item's new state back to listeners, or marks the item
 * deleted. The state is either video trim times, crop and thumbnail, or image crop and rotation.
 */
package cn.galvivo.module_publish.model.bean;

import cn.galvivo.module_chat.event.EventBusMessage;

import cn.galvivo.module_publish.utils.SerObjects;

public class UpdatePhotoAndVideoEvent extends EventBusMessage{

    public String type;
    public boolean isDelete = false;

    public float startTime;
    public float endTime;
    public float videoDuration;
    public boolean videoCrop;
    /**
     * Defaults to -1, matching the unset value of MediaInfo.videoTop.
     */
    public int videoTop = -1;
    public String cropVideoThumb;

    public int videoDegree;

    public String imageCropPath; //裁剪后图片的本地路径
    public SerObjects.SerMatrix cropImageMatrix;//裁剪后的框在原图片上面的矩阵
    public int rotateDegree;
    public int picLeft;

    public int picRight;

    public int picTop;

    public int picBottom;

    public int picRotateCount;

    public UpdatePhotoAndVideoEvent(String message) {
        super(message);
    }
}
