package app.chat.request;

/**
 * Posted when the camera permission was granted; the chat screen then takes a photo.
 */
public class CameraGrantedEvent {
}
