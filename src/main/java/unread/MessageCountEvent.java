/*
 * Carries an unread-message total to the event-bus subscribers that show it.
 */
package unread;

/**
 * The number of unread messages.
 */
public class MessageCountEvent {
    public long count;

    public MessageCountEvent(long count) {
        this.count = count;
    }
}
