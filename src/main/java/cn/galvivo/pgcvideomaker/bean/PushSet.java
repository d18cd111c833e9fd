/*
 * Holds a list of push entries, each built by a constructor taking key, value, title and group;
 * the list starts as an empty ArrayList.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.ArrayList;
import java.util.List;

public class PushSet {
    /**
     * Inside PushSet this nested class shadows the top-level PushMessage bean of the same package.
     */
    public static class
    PushMessage {
        public String key;
        public int val;
        public String title;
        public String group;

        public PushMessage(String key, int val, String title, String group) {
            this.key = key;
            this.val = val;
            this.title = title;
            this.group = group;
        }
    }

    public List<PushMessage> items;

    public PushSet() {
        items = new ArrayList<>();
    }
}
