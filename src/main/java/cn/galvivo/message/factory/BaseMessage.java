/*
 * Holds one SDK message together with list display state (time-header flag, description, two
 * selection flags) and reads sender, self, read and send-failure checks from it. Subclasses set
 * the message field in their constructors and supply a summary and a save step.
 */
package cn.galvivo.message.factory;

import android.text.SpannableStringBuilder;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Message基类
 */
public abstract class BaseMessage {

	protected final String TAG = "Message";
	V2TIMMessage message;
	private boolean hasTime;
	private String desc;
	private boolean isSelect;
	private boolean selectStatus;


	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean getHasTime() {
		return hasTime;
	}

	/**
	 * Needs this.message set first. With no previous message the time header shows; otherwise it
	 * shows only when the timestamps differ by more than 300, e.g. 1400 minus 1000 gives true.
	 */
	public void setHasTime(V2TIMMessage message) {
		if (message == null) {
			hasTime = true;
		} else {
			long time = this.message.getTimestamp() - message.getTimestamp();
			hasTime = time <= 300 ? false : true;
		}
	}

	public V2TIMMessage getMessage() {
		return message;
	}

	public boolean isSelectStatus() {
		return selectStatus;
	}

	public void setSelectStatus(boolean selectStatus) {
		this.selectStatus = selectStatus;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public String getSender() {
		if (message.getSender() == null) {
			return "";
		} else {
			return message.getSender();
		}
	}

	public boolean isSelf() {
		return message.isSelf();
	}

	public boolean isRead() {
		return message.isRead();
	}

	public boolean isSendFail() {
		return message.getStatus() == 3;
	}

	public abstract SpannableStringBuilder getSummary();

	public abstract void save();
}
