/*
 * Carries the app's foreground or background change to subscribers as a single int.
 */
package appevent;

/**
 * The app went to the foreground (lifecycleStatus 0) or to the background (any other value).
 */
public class LifecycleEvent {
    public int lifecycleStatus;

    public LifecycleEvent(int lifecycleStatus) {
        this.lifecycleStatus = lifecycleStatus;
    }
}
