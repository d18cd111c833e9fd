package uikit;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Draws the wrapped icon at a reduced alpha and through a tint filter (the title bar icons). */
public class TintedDrawable extends DrawableWrapper {

    private float iconAlpha = 1f;
    private ColorFilter tintFilter;

    public TintedDrawable(Drawable aDrawable) {
        super(aDrawable);
        if (aDrawable != null) {
            setBounds(aDrawable.getBounds());
        }
    }

    public void setIconAlpha(float alpha) {
        iconAlpha = alpha;
        invalidateSelf();
    }

    public void setTintFilter(ColorFilter filter) {
        tintFilter = filter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable icon = getDrawable();
        if (icon == null) {
            return;
        }
        icon.setAlpha(Math.round(iconAlpha * 255));
        icon.setColorFilter(tintFilter);
        super.draw(canvas);
    }
}
