/*
 * Holds the fields of a share request as public, mutable fields with no checks or defaults beyond
 * Java's own, so callers fill in only what a given share needs. The post, group and task ids are
 * strings while user_ids are integers.
 */
package cn.galvivo.pgcvideomaker.module_share.bean;

import java.util.List;

public class RequestShareBody{

    public  String picture_url;

    public  String id;
    public  String kind;


    public List<String> post_ids;

    /**
     * 当前页面的唯一标识
     */
    public String dm_trace_id;
    /**
     * 当前页面的场景标识
     */
    public String dm_scene_id;
    /**
     * 调用页面的位置标识
     */
    public String dm_item_id;
    /**
     * 渠道
     */
    public int channel;

    public List<String> group_ids;
    public List<Integer> user_ids;

    public  String place;

    public String sharePicPath;
    public List<String> task_ids;

    /**
     * 行为
     */
    public String action;


    @Override
    public String toString() {
        // Renders every field on one line, quoting the string fields except id; channel is quoted
        // too even though it is an int, for example "channel='3'".
        return "RequestShareBody{" +
                "id=" + id +
                ", kind='" + kind + '\'' +
                ", dm_trace_id='" + dm_trace_id + '\'' +
                ", dm_scene_id='" + dm_scene_id + '\'' +
                ", dm_item_id='" + dm_item_id + '\'' +
                ", channel='" + channel + '\'' +
                ", user_ids=" + user_ids +
                ", post_ids=" + post_ids +
                ", group_ids=" + group_ids +
                ", picture_url='" + picture_url + '\'' +
                ", place='" + place + '\'' +
                ", sharePicPath='" + sharePicPath + '\'' +
                ", task_ids=" + task_ids +
                ", action='" + action + '\'' +
                '}';

    }
}
