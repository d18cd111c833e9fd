package listener;

/**
 * The chat view is set up: the IM chat id, and whether the user still has to log in.
 */
public interface OnChatInitListener {
    void onInit(String chatId, boolean isToLogin);
}
