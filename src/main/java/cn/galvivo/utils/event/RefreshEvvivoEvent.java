/*
 * Event object whose only payload is the free-form msg set by its constructor.
 */
package cn.galvivo.utils.event;

/**
 * Posted when new script bundles are in place; the script pages rebuild their engine.
 */
public class RefreshEvvivoEvent {
    public String msg;

    public RefreshEvvivoEvent(String msg) {
        this.msg = msg;
    }
}
