package cn.galvivo.pgcvideomaker;

/**
 * @Description: Glide GlideExtensions类
 */
public final class GlideExtensions {
}
