/*
 * Pairs a raw route map with a liked_at string.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.Map;

public class LikeBean {

    public Map<?, ?> route;
    public String liked_at;
}
