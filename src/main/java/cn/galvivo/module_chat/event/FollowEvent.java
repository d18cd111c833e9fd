/*
 * EventBus message carrying only the string passed to EventBusMessage.
 */
package cn.galvivo.module_chat.event;

public class FollowEvent extends EventBusMessage{
    public FollowEvent(String message) {
        super(message);
    }
}
