/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.ids;

public final class ColorIds {
    public static final int firstId = 2131099709;
    public static final int lastId = 2131099716;
}
