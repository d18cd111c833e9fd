/*
 * Serializable Intent payload; a non-null route here overrides the enclosing bean's route when the
 * image is tapped.
 */
package cn.galvivo.pgcvideomaker.recommend.bean;

import java.io.Serializable;
import java.util.Map;

/** One image entry of a recommendation, with the route its tap opens. */
public class RecommendImage implements Serializable {
    public Map route;
    public String image_url;
}
