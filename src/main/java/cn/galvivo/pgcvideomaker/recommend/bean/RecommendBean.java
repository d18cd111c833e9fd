/*
 * Serializable so it can travel as an Intent extra; route is the fallback used when an image entry
 * has no route of its own.
 */
package cn.galvivo.pgcvideomaker.recommend.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A recommendation handed to the recommend screen; kind "img" means the list holds image entries.
 */
public class RecommendBean implements Serializable {
    public String kind;
    public Map route;
    public List<RecommendImage> list;
}
