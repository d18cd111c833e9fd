/*
 * NewMessageEvent subtype adding a password string, assigned after construction.
 */
package cn.galvivo.module_chat.event;

public class PassWordInputEvent extends NewMessageEvent{
    public String password;

    public PassWordInputEvent(String message) {
        super(message);
    }
}
