/*
 * Fixed integer resource ids; dialogLayout is the layout that MessageDialog inflates.
 */
package app.util;

public final class DialogResIds {
    public static final int dialogLayout = 0x7f0c0084;
    public static final int secondRes = 0x7f0c00ef;
    public static final int thirdRes = 0x7f0c0159;
}
