/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.ids;

public final class StyleIds {
    public static final int firstId = 2131820863;
    public static final int lastId = 2131820868;
}
