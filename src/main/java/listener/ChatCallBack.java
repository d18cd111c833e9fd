package listener;

/**
 * Events from the chat view to its screen: a Boolean argument means the peer is typing, a String
 * is a new title.
 */
public interface ChatCallBack {
    void call(Object... args);
}
