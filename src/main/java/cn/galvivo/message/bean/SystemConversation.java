/*
 * Adapts a server notice entry to the conversation row of the Message tab. The unread count and
 * the time come from systemNoticeBean, the row shows the default avatar with its icon hidden, and
 * readAllMessage zeroes the local unread count. Every method treats a missing systemNoticeBean as
 * zero unread and time 0 rather than failing.
 */
package cn.galvivo.message.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateFormatter;
import app.util.DateUtil;
import res.DrawableIds;

/**
 * A notification kind of the app's server (likes, comments, system notices ...) shown as a
 * conversation in the Message tab; systemNoticeBean is the server's entry for it.
 */
public class SystemConversation extends Conversation {
    public NoticeBean systemNoticeBean;

    public SystemConversation() {
    }

    @Override
    public long getUnreadNum() {
        // The count is read from the entry on every call, so once readAllMessage sets it to 0 the
        // badge is gone at the next redraw.
        return systemNoticeBean == null ? 0 : systemNoticeBean.getUnread_count();
    }

    /** The latest notice's time in seconds; 0 without one. */
    @Override
    public long getLastMessageTime() {
        return systemNoticeBean == null ? 0 : systemNoticeBean.getTimestamp();
    }

    @Override
    public String setLastMessage(TextView author, TextView time) {
        // Only the time view is filled here, and author is left untouched; lastMsgContent is
        // handed back to the caller.
        time.setText(DateFormatter.formatRelativeDate(DateUtil.toDate(getLastMessageTime())));
        return lastMsgContent;
    }

    @Override
    public void setRevokeMessage(TextView author, TextView time) {
    }

    /** The kind's title as the name and its latest notice as the summary. */
    @Override
    public void setLastMessageSummary(TextView author, TextView summary, TextView time, ImageView icon) {
        icon.setVisibility(View.GONE);
        if (systemNoticeBean != null && systemNoticeBean.getTitle() != null) {
            name = systemNoticeBean.getTitle();
        }
        author.setText(lastMsgContent == null ? "" : lastMsgContent);
    }

    @Override
    public int getAvatar() {
        return DrawableIds.defaultAvatar;
    }

    /** The server marks a kind read when its list is opened. */
    @Override
    public void readAllMessage() {
        if (systemNoticeBean != null) {
            systemNoticeBean.setUnread_count(0);
        }
    }
}
