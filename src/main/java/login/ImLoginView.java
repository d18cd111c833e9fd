/*
 * Both methods report the outcome; only a failure carries a message and whether retrying makes
 * sense.
 */
package login;

/**
 * The screen told how the IM sign-in that follows the app login went.
 */
public interface ImLoginView {
    void imLoginSuccess();

    /** retry: the failure is worth another try (e.g. getting the IM signature failed). */
    void imLoginFail(boolean retry, String message);
}
