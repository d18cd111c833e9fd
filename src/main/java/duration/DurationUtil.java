/*
 * Static conversion helpers; toSeconds rounds with Math.round, so 2.5 gives 3, 2.4 gives 2 and
 * -2.5 gives -2.
 */
package duration;

/**
 * Media durations for display.
 */
public final class DurationUtil {
    private DurationUtil() {
    }

    /** A duration in seconds rounded to whole seconds. */
    public static int toSeconds(float seconds) {
        return Math.round(seconds);
    }
}
