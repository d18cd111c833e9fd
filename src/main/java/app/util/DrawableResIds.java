/*
 * Holds one fixed drawable resource id as a compile-time constant.
 */
package app.util;

public final class DrawableResIds {
    public static final int drawableRes = 0x7f0802a6;
}
