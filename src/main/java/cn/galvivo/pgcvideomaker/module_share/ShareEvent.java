/*
 * Plain holder for a share result message, a pause count and a channel, all set once through the
 * constructor.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class ShareEvent {

    public String msg;
    public int onPauseCount;
    public String channel;

    public ShareEvent(String msg, int onPauseCount, String channel) {
        this.msg = msg;
        this.onPauseCount = onPauseCount;
        this.channel = channel;
    }
}
