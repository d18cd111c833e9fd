/*
 * onSuccess carries the result as a String; onFail gives no detail about why.
 */
package listener;

/**
 * Result of a chat action sent as an event (join or leave a group, accept or refuse an
 * application): the server's result text, or a failure.
 */
public interface ActionListener {
    void onSuccess(String result);

    void onFail();
}
