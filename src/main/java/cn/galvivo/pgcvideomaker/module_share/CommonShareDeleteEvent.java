/*
 * Event carrying a message string and the id it concerns.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class CommonShareDeleteEvent {
    public String msg;
    public String id;

    public CommonShareDeleteEvent(String msg, String id) {
        this.msg = msg;
        this.id = id;
    }
}
