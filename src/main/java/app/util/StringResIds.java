package app.util;

public final class StringResIds {
    /**
     * Hard-coded string resource ids. They must match the app's generated resource table.
     */
    public static final int firstString = 0x7f110121;
    public static final int secondString = 0x7f110122;
}
