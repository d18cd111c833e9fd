/*
 * A callback with no arguments; the tap carries no data.
 */
package app.ui.dialog;

/**
 * The login button of a LoginView was tapped.
 */
public interface OnLoginClickListener {
    void onLoginClick();
}
