/*
 * Holds one SDK message plus two row flags, hasTime and isSelect, and gives subclasses the helpers
 * they use to draw it into a recycled chat row. clearView empties the row and draws the time
 * label, getBubbleView or getImVideoBubbleView picks the side, and showStatus draws the sending
 * state. Subclasses supply the summary, save and showMessage. A null message is allowed: it reads
 * as not self, with an empty sender and a sent status.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvivo.module_chat.adapter.MyChatAdapter;

import com.tencent.imsdk.v2.V2TIMMessage;

import app.util.DateFormatter;
import app.util.DateUtil;

/**
 * Base of the chat thread's messages: wraps one SDK message and lays it out in a chat row, on the
 * right for the user's own messages and on the left for the others.
 */
public abstract class Message {

    protected final String TAG = "Message";
    protected V2TIMMessage message;
    private boolean hasTime;
    private boolean isSelect;

    public V2TIMMessage getMessage() {
        return message;
    }

    /**
     * False for a null message, so such a message is laid out on the left.
     */
    public boolean isSelf() {
        return message != null && message.isSelf();
    }

    /** Never null. */
    public String getSender() {
        if (message == null || message.getSender() == null) {
            return "";
        }
        return message.getSender();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * previous is the message shown before this one; null (none) shows the time label, otherwise
     * it shows when the two are more than 300 s apart.
     */
    public void setHasTime(V2TIMMessage previous) {
        // Timestamps are in seconds. If the previous message is at 1000, a message at 1300 gets no
        // label (300 is not over 300) and one at 1301 gets one.
        if (previous == null || message == null) {
            hasTime = true;
        } else {
            hasTime = message.getTimestamp() - previous.getTimestamp() > 300;
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /** Empties both bubbles of a recycled row and sets its time label. */
    protected void clearView(MyChatAdapter.ViewHolder holder) {
        holder.leftBubble.removeAllViews();
        holder.leftBubble.setOnClickListener(null);
        holder.rightBubble.removeAllViews();
        holder.rightBubble.setOnClickListener(null);
        // Needs setHasTime to have run first. hasTime is false until then, so no label is drawn.
        if (hasTime && message != null) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateFormatter.formatRelativeDate(DateUtil.toDate(message.getTimestamp())));
        }
    }

    /** Shows the side of the row this message belongs to and returns its bubble. */
    protected RelativeLayout getBubbleView(MyChatAdapter.ViewHolder holder) {
        // The other side's header is hidden, so a recycled row never shows both headers.
        if (isSelf()) {
            holder.leftHeader.setVisibility(View.GONE);
            holder.rightHeader.setVisibility(View.VISIBLE);
            return holder.rightBubble;
        } else {
            holder.leftHeader.setVisibility(View.VISIBLE);
            holder.rightHeader.setVisibility(View.GONE);
            return holder.leftBubble;
        }
    }

    /** The bubble for a video or card cell, which brings its own frame: no background, no padding. */
    protected RelativeLayout getImVideoBubbleView(MyChatAdapter.ViewHolder holder) {
        RelativeLayout bubble = getBubbleView(holder);
        bubble.setBackground(null);
        bubble.setPadding(0, 0, 0, 0);
        return bubble;
    }

    /** The sending state of the user's own message: progress while sending, retry button on failure. */
    protected void showStatus(MyChatAdapter.ViewHolder holder) {
        // A null message counts as sent, so both indicators are hidden. Any status other than
        // sending or failed also hides both.
        int status = message == null ? V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC : message.getStatus();
        holder.sendProgress.setVisibility(status == V2TIMMessage.V2TIM_MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        holder.resendButton.setVisibility(status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
    }

    public abstract SpannableStringBuilder getSummary();

    public abstract void save();

    public abstract void showMessage(MyChatAdapter.ViewHolder holder, Context context);
}
