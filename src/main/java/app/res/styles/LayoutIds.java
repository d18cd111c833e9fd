/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.styles;

public final class LayoutIds {
    public static final int firstId = 2131099721;
    public static final int lastId = 2131099962;
}
