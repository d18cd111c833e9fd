/*
 * EventBus message carrying only the string passed to EventBusMessage.
 */
package cn.galvivo.module_chat.event;

public class BindPhoneSuccessEvent extends EventBusMessage{
    public BindPhoneSuccessEvent(String message) {
        super(message);
    }
}
