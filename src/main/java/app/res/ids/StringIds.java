/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.ids;

public final class StringIds {
    public static final int firstId = 2131886310;
    public static final int lastId = 2131886311;
}
