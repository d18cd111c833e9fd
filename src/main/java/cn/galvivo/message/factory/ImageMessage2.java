/*
 * Wraps a message as an image entry whose summary is the Logger.imageSummary string, loaded
 * through the application context on each call; save does nothing.
 */
package cn.galvivo.message.factory;

import android.text.SpannableStringBuilder;

import cn.galvivo.message.Logger;

import com.tencent.imsdk.v2.V2TIMMessage;

import app.AppContext;

public class ImageMessage2 extends BaseMessage {

	public ImageMessage2(V2TIMMessage message) {
		this.message = message;
	}

	@Override
	public SpannableStringBuilder getSummary() {
		return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(Logger.imageSummary));
	}

	@Override
	public void save() {

	}
}
