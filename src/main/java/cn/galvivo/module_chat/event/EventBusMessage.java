/*
 * Holds one public string, set by the constructor and open to change later.
 */
package cn.galvivo.module_chat.event;

/**
 * Base of the event-bus messages; message is a free text tag.
 */
public class EventBusMessage {
    public String message;

    public EventBusMessage(String message) {
        this.message = message;
    }
}
