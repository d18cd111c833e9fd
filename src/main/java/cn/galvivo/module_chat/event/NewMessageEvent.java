/*
 * EventBus message, and the parent class of several refresh and input events.
 */
package cn.galvivo.module_chat.event;

public class NewMessageEvent extends EventBusMessage{
    public NewMessageEvent(String message) {
        super(message);
    }
}
