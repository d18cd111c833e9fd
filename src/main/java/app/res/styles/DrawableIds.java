/*
 * Holds only two int constants, firstId and lastId, nothing else.
 */
package app.res.styles;

public final class DrawableIds {
    public static final int firstId = 2131231339;
    public static final int lastId = 2131231354;
}
