/*
 * Holds two lists: groups with a key and name, and items with a key, int value, title and group.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.List;

public class PushMessage {
    public static class MessageItem {
        public String key;
        public int val;
        public String title;
        public String group;
    }
    public static class GroupItem {
        public String key;
        public String name;
    }

    public List<GroupItem> groups;
    public List<MessageItem> items;
}
