package app.util;

public final class ResIdGroup {
    /**
     * Hard-coded resource ids. They stay valid only while they match the app's generated resource
     * table.
     */
    public static final int first = 0x7f030000;
    public static final int second = 0x7f030001;
}
