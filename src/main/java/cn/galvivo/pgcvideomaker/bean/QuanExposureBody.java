/*
 * Request body naming a feed kind, an object id and a list of quan ids.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.List;

public class QuanExposureBody {
    public int feed_kind;
    public int obj_id;
    public List<Integer> quan_ids;
}
