/*
 * Fixed resource id that MessageDialog uses as the unknown-sources dialog window background.
 */
package app.util;

public final class WindowBackgroundRes {
    public static final int backgroundDrawable = 0x7f06012e;
}
