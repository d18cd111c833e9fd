/*
 * Holds a single mutable global flag, true unless code changes it.
 */
package app.util;

public final class DebugFlags {
    public static boolean enabled = true;
}
