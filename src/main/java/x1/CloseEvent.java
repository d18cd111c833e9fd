package x1;

/**
 * Asks the photo picker to close.
 */
public class CloseEvent {
}
