/*
 * Carries only the tab index; no range check happens here.
 */
package event;

/**
 * Asks MainActivity to show the tab at index.
 */
public class MainIndexEvent {
    public int index;

    public MainIndexEvent(int index) {
        this.index = index;
    }
}
