/*
 * Serializable event reporting picked targets; only msg is set by the constructor, so each id list
 * is null until assigned.
 */
package cn.galvivo.pgcvideomaker.module_share;

import java.io.Serializable;
import java.util.List;

public class SelectGroupOrUserPostEvent implements Serializable {
    public String msg;
    public List<String> groupIds;
    public List<String> postIds;
    public List<Integer> userIds;

    public SelectGroupOrUserPostEvent(String msg) {
        this.msg = msg;
    }
}
