/*
 * Event carrying an int action code; ACTION_RESTART is the one named value.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class ShareActionEvent {
    public static final int ACTION_RESTART = 1;
    public int action;

    public ShareActionEvent(int action) {
        this.action = action;
    }
}
