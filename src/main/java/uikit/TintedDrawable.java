/*
 * Wraps a drawable and applies the stored tint filter and opacity to it on every draw.
 */
package uikit;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws a wrapped icon through a tint filter at a reduced opacity (iconAlpha 0..1).
 */
public class TintedDrawable extends DrawableWrapper {

    public float iconAlpha = 1f;

    public ColorFilter tintFilter;

    public TintedDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setIconAlpha(float iconAlpha) {
        this.iconAlpha = iconAlpha;
        // Each setter invalidates so the host redraws with the new value.
        invalidateSelf();
    }

    public void setTintFilter(ColorFilter tintFilter) {
        this.tintFilter = tintFilter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(tintFilter);
        // Applied to the wrapped drawable on every draw, overriding what it had; an iconAlpha of
        // 0.5 gives round(127.5) = 128.
        drawable.setAlpha(Math.round(iconAlpha * 255));
        drawable.draw(canvas);
    }
}
