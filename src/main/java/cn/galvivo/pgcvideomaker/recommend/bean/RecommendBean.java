package cn.galvivo.pgcvideomaker.recommend.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A recommendation popup: its kind ("img" for images), its entries and the route of the popup.
 */
public class RecommendBean implements Serializable {
    public String kind;
    public List<RecommendImage> list;
    public Map route;
}
