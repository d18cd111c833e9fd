/*
 * Wraps a message as a video entry whose summary is a fixed label; videoPath and coverPath start
 * null and save does nothing.
 */
package cn.galvivo.message.factory;

import android.text.SpannableStringBuilder;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 视频消息
 */
public class VideoMessage2 extends BaseMessage {

	public String videoPath = null;
	public String coverPath = null;

	public VideoMessage2(V2TIMMessage message) {
		this.message = message;
	}

	@Override
	public SpannableStringBuilder getSummary() {
		return new SpannableStringBuilder("[小视频]");
	}

	@Override
	public void save() {

	}
}
