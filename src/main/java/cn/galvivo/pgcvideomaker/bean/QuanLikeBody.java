/*
 * Holds one place string as its entire body.
 */
package cn.galvivo.pgcvideomaker.bean;

/**
 * @Description: 空间点赞
 */
public class QuanLikeBody {
    public String place;
}
