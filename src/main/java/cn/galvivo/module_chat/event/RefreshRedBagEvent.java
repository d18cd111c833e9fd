/*
 * NewMessageEvent subtype carrying only the base message string.
 */
package cn.galvivo.module_chat.event;

public class RefreshRedBagEvent extends NewMessageEvent{
    public RefreshRedBagEvent(String message) {
        super(message);
    }
}
