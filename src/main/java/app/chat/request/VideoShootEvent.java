package app.chat.request;

/**
 * Asks the chat screen to shoot a video.
 */
public class VideoShootEvent {
}
