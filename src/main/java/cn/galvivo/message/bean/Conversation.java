/*
 * Defines the shared data and display contract for one conversation entry: public fields hold
 * identity, category, a route map, name, icon, a pin flag and the last message's text, while
 * subclasses supply the unread count, the last-message time, read-all handling and the code that
 * fills the given TextViews and ImageView. Sorting goes through compareTo, which puts the newest
 * conversation first.
 */
package cn.galvivo.message.bean;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public abstract class Conversation implements Comparable {
    public String identify ;
    public String category ;
    public Map<?, ?> route ;
    public int type ;
    public String name ;
    public String iconUrl ;
    public boolean isConversationTop;
    public String lastMsgContent ;
    public String lastMsgDataTitle ;
    public String lastMsgDataDesc ;

    @Override
    public int compareTo(Object object) {
        // When both objects are SystemConversation this branch returns 1; the branch below tests
        // the same pair, so only this one runs for that case.
        if(object instanceof SystemConversation && this instanceof SystemConversation) {
            return 1;
        }else if(this instanceof SystemConversation && object instanceof SystemConversation) {
            return -1;
        }else if(object instanceof Conversation) {
            Conversation conversation = (Conversation) object;
            // Sorting is by time, newest first: if this entry's time is 100 and the other's is
            // 200, detal is 100, the result is 1, and this entry sorts after the newer one.
            long detal = conversation.getLastMessageTime() - this.getLastMessageTime();
            if(detal > 0) {
                return 1;
            }else if(detal < 0) {
                return -1;
            }
        }
        // Equal times, or an argument that is not a Conversation, compare as equal.
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public abstract long getUnreadNum();

    public abstract String setLastMessage(TextView author, TextView time);

    public abstract void setRevokeMessage(TextView author, TextView time);

    public abstract void setLastMessageSummary(TextView author, TextView summary, TextView time, ImageView icon);

    public abstract int getAvatar();

    public abstract long getLastMessageTime();

    public abstract void readAllMessage();

    public String getIdentify() {
        return identify;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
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
