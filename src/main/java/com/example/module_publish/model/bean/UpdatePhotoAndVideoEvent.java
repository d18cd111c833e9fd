package com.example.module_publish.model.bean;

import com.example.module_publish.utils.SerObjects.SerMatrix;

/**
 * Event message, tagged through EventBusMessage, carrying edits to a selected item: trim times,
 * preview, rotation count and crop box, video crop settings, image crop matrix and path, and a
 * delete flag.
 */
public class UpdatePhotoAndVideoEvent extends EventBusMessage{
	public float startTime;
	public float endTime;
	public String cropVideoThumb; //局部剪裁的视频/图片预览图
	public String type;

	public int picRotateCount;
	public int picLeft;
	public int picTop;
	public int picRight;
	public int picBottom;

	public boolean videoCrop;

	/**
	 * Starts at -1, the same default as MediaInfo.videoTop.
	 */
	public int videoTop = -1;
	public int videoDegree;

	public float videoDuration;

	public SerMatrix cropImageMatrix;
	public String imageCropPath;



	public boolean isDelete;
	public int rotateDegree;


	public UpdatePhotoAndVideoEvent(String tag) {
		super(tag);
	}
}
