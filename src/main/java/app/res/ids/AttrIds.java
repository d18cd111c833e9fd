/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.ids;

public final class AttrIds {
    public static final int firstId = 2130772033;
    public static final int lastId = 2130772034;
}
