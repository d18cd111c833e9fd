/*
 * onSuccess passes the server's boolean result; onFail gives no reason.
 */
package listener;

/**
 * Result of a chat action that only succeeds or not.
 */
public interface ResponseListener {
    void onSuccess(boolean result);

    void onFail();
}
