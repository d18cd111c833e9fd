/*
 * Groups four public mutable slots: three Slide references and one Video.
 */
package cn.galvivo.module_chat.bean;

public class VideoSession {

    public Slide settingVideo;
    public Slide makeVideo;// 制作中的视频
    public Video playVideo;
    public Slide commentVideo;//评论的视频
}
