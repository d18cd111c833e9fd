/*
 * Carries one string message whose content is set by whoever posts the event.
 */
package cn.galvivo.basics.bean;

/**
 * Posted when the user leaves the login screen without logging in.
 */
public class RefuseLoginEvent {
    public String msg;

    public RefuseLoginEvent(String msg) {
        this.msg = msg;
    }
}
