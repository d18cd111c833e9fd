package listener;

/**
 * Given to the group chat view for its unread-mark updates.
 */
public interface RedPointListener {
}
