/*
 * Abstract base for one entry in a conversation list. The public fields hold identity, grouping,
 * route, type, title, icon, pin state and last-message text. Subclasses supply the behaviour:
 * filling the given TextViews with the last or revoked message, marking messages read, and
 * reporting time, unread count and avatar. Only the getters, compareTo and toString are
 * implemented here.
 */
package cn.galvivo.module_chat.bean;

import android.widget.TextView;

import java.util.Map;

/**
 * Implements the raw Comparable, so compareTo accepts any Object and the compiler does not check
 * what it is compared with.
 */
public abstract class Conversation implements Comparable {
    public String identify;
    public String category; //会话所属分类
    /**
     * Untyped map, so callers must cast its keys and values themselves.
     */
    public Map<?,?> route;
    public int type;//会话类型
    public String name;//标题
    public String iconUrl;//图标
    public boolean isConversationTop;
    public String lastMsgContent;
    public String lastMsgDataTitle;
    public String lastMsgDataDesc;

    public String getIdentify() {
        return identify;
    }

    public String getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    /**
     * Subclasses write into both views; what the returned String holds is up to each subclass.
     */
    public abstract String setLastMessage(TextView msgContentTxtView,TextView msgDataTxtView);

    /**
     * 设置置顶消息的摘要信息
     *
     * @param msgSummary    显示消息内容
     * @param senderName    显示消息发送方名称
     * @param subMsgSummary 显示第二条消息内容
     */
    public abstract void setLastMessageSummary(TextView msgSummary, TextView senderName, TextView subMsgSummary);

    public abstract void setRevokeMessage(TextView msgContentTxtView, TextView msgDataTxtView);

    public abstract void readAllMessage();

    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    /**
     * Every pair compares as equal here, so a stable sort such as Collections.sort keeps the
     * list's current order unless a subclass overrides this.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public abstract int getAvatar();

    @Override
    public String toString() {
        // Prints every field, with the route map shown through its own toString. It calls no
        // abstract method, so it also works on a partly filled instance.
        return "Conversation{" +
                "identify='" + identify + '\'' +
                ", category='" + category + '\'' +
                ", route=" + route +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isConversationTop=" + isConversationTop +
                ", lastMsgContent='" + lastMsgContent + '\'' +
                ", lastMsgDataTitle='" + lastMsgDataTitle + '\'' +
                ", lastMsgDataDesc='" + lastMsgDataDesc + '\'' +
                '}';
    }
}
