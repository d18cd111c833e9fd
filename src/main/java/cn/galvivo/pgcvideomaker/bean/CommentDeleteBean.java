/*
 * Carries a single count for a comment deletion.
 */
package cn.galvivo.pgcvideomaker.bean;

public class CommentDeleteBean {
    public int count;
}
