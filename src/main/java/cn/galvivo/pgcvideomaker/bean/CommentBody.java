/*
 * Request fields for posting a comment: its text and reply targets.
 */
package cn.galvivo.pgcvideomaker.bean;

public class CommentBody {

    public String content;

    public String reply_comment_id;//回复目标评论id

    public int first_level_reply_comment_id;//回复的一级评论id

}
