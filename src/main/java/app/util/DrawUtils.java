/*
 * Holds one shared draw filter that turns on anti-aliasing and bitmap filtering for any canvas it
 * is set on, clearing no flags.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

/**
 * Shared drawing settings.
 */
public final class DrawUtils {
    /** Smooths edges and scaled bitmaps on a canvas. */
    public static final PaintFlagsDrawFilter ANTI_ALIAS_FILTER =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private DrawUtils() {
    }
}
