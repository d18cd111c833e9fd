package cn.galvivo.pgcvideomaker.recommend.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One image of a recommendation, with the route its tap opens.
 */
public class RecommendImage implements Serializable {
    public String image_url;
    public Map route;
}
