/*
 * Holds four int identifiers for feed kind, object and quan; toString renders through
 * JsonUtils.toJson.
 */
package cn.galvivo.pgcvideomaker.bean;

import app.util.JsonUtils;

/**
 * 视频详情页信息
 */
public class VideoDetailDataBean {

    public int feed_kind;
    public int obj_id;
    public int quan_id;
    public int quan_kind;


    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
