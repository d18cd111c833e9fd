/*
 * Holds a session id and a list of items, each pairing an id with a platform.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.List;

public class ClipBoard {
    private String sessid;
    private List<ClipBoardItem> users;

    public class ClipBoardItem {
        private String id;
        private String platform;

        private ClipBoardItem() {}
    }
}
