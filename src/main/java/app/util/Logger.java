package app.util;

import android.util.Log;

/**
 * Simple logging helpers.
 *
 * <p>Provides a set of static methods to print debug information using
 * {@link Log}. Also supports chunking long strings to avoid Logcat truncation.
 */
public class Logger {
    public static void logException(Throwable e) {
        if (DebugFlags.enabled) {
            e.printStackTrace();
        }
    }

    public static void printDebug(Object str) {
        if (DebugFlags.enabled) {
            System.out.println(str);
        }
    }

    public static void logDebug(String str) {
        logWithTag("debug", str);
    }

    public static void logWithTag(String tag, String message) {
        if (!DebugFlags.enabled || message == null) {
            return;
        }

        // Splits long messages into 2000-character chunks and adds the offset to the tag, so 4500
        // characters log under "tag 0", "tag 2000" and "tag 4000", the last with 500 characters.
        if (message.length() > 2000) {
            for (int index = 0; index < message.length(); index += 2000) {
                if (index + 2000 < message.length()) {
                    Log.d(tag + " " + index, message.substring(index, index + 2000));
                } else {
                    Log.d(tag + " " + index, message.substring(index));
                }
            }
        } else {
            Log.d(tag, message);
        }
    }

    /**
     * Accepts a message and logs nothing.
     */
    public static void logEmpty(String tag, String message) {
    }
}
