/*
 * Wraps one isShowComment flag, set at construction and publicly writable afterward.
 */
package cn.galvivo.pgcvideomaker.bean;

public class CommentParamBean {
    public boolean isShowComment;

    public CommentParamBean(boolean isShowComment) {
        this.isShowComment = isShowComment;
    }
}
