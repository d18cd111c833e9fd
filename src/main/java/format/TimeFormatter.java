/*
 * Formats with the device's default locale, so the decimal separator may be a comma, e.g. 12.5
 * gives "12,5"; 12.46 rounds to "12.5".
 */
package format;

import java.util.Locale;

/**
 * Clip times as the crop bar shows them.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Seconds with one decimal, e.g. 12.5 → "12.5". */
    public static String format(float seconds) {
        return String.format(Locale.getDefault(), "%.1f", seconds);
    }
}
