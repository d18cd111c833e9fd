/*
 * Builds state-dependent variants of a view's colors and drawables, so it looks different when
 * disabled, pressed or selected. Each state value is read by its type: a Float below 1 scales
 * alpha, any other Number darkens, a color string or a bitmap replaces the look, and anything else
 * keeps the default. resolveColor and resolveDrawable turn one value into one result.
 * createColorStateList and createStateDrawable assemble four results, and the applyTint methods
 * walk a view or view tree and install them.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppContext;

/**
 * Tint utilities for views.
 *
 * <p>This class provides helpers to apply tints (alpha or brightness)
 * to TextView, ImageView, BitmapDrawable and ColorDrawable based on view state
 * (enabled, pressed, selected, normal).
 */
public class ViewTinter {
    /**
     * A state set with no flags; querying a ColorStateList with it yields the color used when no
     * other state matches.
     */
    public static final int[] EMPTY_STATE = {};

    /**
     * Scales the existing alpha rather than replacing it: alpha 0.5 on a color with alpha 200
     * gives 100, and the cast truncates any fraction.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Subtracts colorValue from red, green and blue, clamps at 0 and keeps alpha: darkening
     * 0xFF808080 by 48 gives 0xFF505050.
     */
    public static int darken(int color, int colorValue) {
        return Color.argb(Math.max(0, Color.alpha(color)), Math.max(0, Color.red(color) - colorValue), Math.max(0, Color.green(color) - colorValue), Math.max(0, Color.blue(color) - colorValue));
    }

    public static int resolveColor(int defaultColor, Object stateValue) {
        // A Float below 1 is an alpha factor. A Float of 1 or more is also a Number, so it falls
        // through to darkening, where 1.0F subtracts 1 from each channel.
        if (stateValue instanceof Float) {
            Float alpha = (Float) stateValue;
            if (alpha < 1.0F) {
                return withAlpha(defaultColor, alpha);
            }
        }
        if (stateValue instanceof Number) {
            return darken(defaultColor, ((Number) stateValue).intValue());
        }
        // A String is parsed as a color such as "#FF0000"; text that Color.parseColor rejects
        // leaves the default color.
        if (stateValue instanceof String) {
            try {
                return Color.parseColor((String) stateValue);
            } catch (Exception ignored) {
            }
        }
        return defaultColor;
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the same size through a translucent paint,
     * so 0.6 gives paint alpha 153. It wraps the result with the original bounds and leaves the
     * source bitmap as is. A null drawable or bitmap gives null.
     */
    public static BitmapDrawable applyAlpha(BitmapDrawable originDrawable, float alpha) {
        if (originDrawable == null || originDrawable.getBitmap() == null) return null;
        Bitmap originBitmap = originDrawable.getBitmap();
        Bitmap bm = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAlpha((int) (255f * alpha));
        canvas.drawBitmap(originBitmap, 0f, 0f, paint);
        BitmapDrawable newDrawable = new BitmapDrawable(AppContext.INSTANCE.getAppContext().getResources(), bm);
        newDrawable.setBounds(originDrawable.getBounds());
        return newDrawable;
    }

    public static BitmapDrawable adjustBrightness(BitmapDrawable originDrawable, int colorValue) {
        if (originDrawable == null || originDrawable.getBitmap() == null) return null;
        Bitmap originBitmap = originDrawable.getBitmap();
        Bitmap bm = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        // Red, green and blue each have colorValue subtracted while alpha passes through
        // unchanged; with 30 a channel of 100 becomes 70, and results below 0 clamp to 0.
        float[] colorMatrix = new float[]{
                1, 0, 0, 0, -colorValue,
                0, 1, 0, 0, -colorValue,
                0, 0, 1, 0, -colorValue,
                0, 0, 0, 1, 0
        };
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(originBitmap, 0f, 0f, paint);
        BitmapDrawable newDrawable = new BitmapDrawable(AppContext.INSTANCE.getAppContext().getResources(), bm);
        newDrawable.setBounds(originDrawable.getBounds());
        return newDrawable;
    }

    /**
     * Applies the same Float and Number rules as resolveColor to bitmaps. A ready BitmapDrawable
     * is used directly and a Bitmap is wrapped with the original bounds. Anything else, strings
     * included, returns the original drawable.
     */
    public static BitmapDrawable resolveDrawable(BitmapDrawable originDrawable, Object colorValue) {
        if (colorValue instanceof Float) {
            Float alpha = (Float) colorValue;
            if (alpha < 1.0F) {
                return applyAlpha(originDrawable, alpha);
            }
        }
        if (colorValue instanceof Number) {
            return adjustBrightness(originDrawable, ((Number) colorValue).intValue());
        }
        if (colorValue instanceof BitmapDrawable) {
            return (BitmapDrawable) colorValue;
        }
        if (colorValue instanceof Bitmap) {
            BitmapDrawable drawable = new BitmapDrawable(AppContext.INSTANCE.getAppContext().getResources(), (Bitmap) colorValue);
            drawable.setBounds(originDrawable.getBounds());
            return drawable;
        }
        return originDrawable;
    }

    public static ColorStateList createColorStateList(int defaultColor, Object disableValue, Object pressedValue, Object selectedValue, Object valueValue) {
        // ColorStateList picks the first entry whose state set matches, so disabled is checked
        // before pressed and selected, and the empty set comes last as the fallback. A disabled
        // view that is also pressed therefore shows the disabled color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int c1 = resolveColor(defaultColor, disableValue);
        int c2 = resolveColor(defaultColor, pressedValue);
        int c3 = resolveColor(defaultColor, selectedValue);
        int c4 = resolveColor(defaultColor, valueValue);
        int[] colors = new int[]{c1, c2, c3, c4};
        return new ColorStateList(states, colors);
    }

    public static StateListDrawable createStateDrawable(Drawable defaultDrawable, Object disableValue, Object pressedValue, Object selectedValue, Object valueValue) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The bounds are copied because a TextView's compound drawables are installed with
        // setCompoundDrawables, which uses the bounds already set on each drawable.
        stateListDrawable.setBounds(defaultDrawable.getBounds());

        Drawable disableDrawable;
        Drawable pressDrawable;
        Drawable selectDrawable;
        Drawable normalDrawable;
        // Only bitmap and solid-color drawables can be varied; any other type is reused for all
        // four states, so the view looks the same in each.
        if (defaultDrawable instanceof BitmapDrawable) {
            BitmapDrawable defaultBitmapDrawable = (BitmapDrawable) defaultDrawable;
            pressDrawable = resolveDrawable(defaultBitmapDrawable, pressedValue);
            disableDrawable = resolveDrawable(defaultBitmapDrawable, disableValue);
            selectDrawable = resolveDrawable(defaultBitmapDrawable, selectedValue);
            normalDrawable = resolveDrawable(defaultBitmapDrawable, valueValue);
        } else if (defaultDrawable instanceof ColorDrawable) {
            ColorDrawable dd = (ColorDrawable) defaultDrawable;
            pressDrawable = new ColorDrawable(resolveColor(dd.getColor(), pressedValue));
            disableDrawable = new ColorDrawable(resolveColor(dd.getColor(), disableValue));
            selectDrawable = new ColorDrawable(resolveColor(dd.getColor(), selectedValue));
            normalDrawable = new ColorDrawable(resolveColor(dd.getColor(), valueValue));
        } else {
            pressDrawable = selectDrawable = normalDrawable = disableDrawable = defaultDrawable;
        }
        // The order matches createColorStateList. StateListDrawable also takes the first matching
        // entry, so the empty set must be added last or it would shadow the other entries.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Disabled shows at 60% of the original alpha, pressed at 30% and selected at 60%.
     */
    public static void applyDefaultTint(View view) {
        applyTint(view, 0.6F, 0.3F, 0.6F);
    }

    /**
     * The normal state gets 1.0F, which resolveColor treats as a darkening of 1 and
     * resolveDrawable as a brightness shift of 1, not as full opacity.
     */
    public static void applyTint(View view, Object disableValue, Object pressedValue, Object selectedValue) {
        applyTintToView(view, disableValue, pressedValue, selectedValue, 1.0F);
    }

    /**
     * Dispatches on view type, checking TextView before ImageView and ViewGroup; any other view is
     * left untouched. For a ViewGroup, valueValue is not passed on.
     */
    public static void applyTintToView(View view, Object disableValue, Object pressedValue, Object selectedValue, Object valueValue) {
        if (view instanceof TextView) {
            applyTintToText((TextView) view, disableValue, pressedValue, selectedValue, valueValue);
        } else if (view instanceof ImageView) {
            applyTintToImage((ImageView) view, disableValue, pressedValue, selectedValue, valueValue);
        } else if (view instanceof ViewGroup) {
            applyTintToChildren((ViewGroup) view, disableValue, pressedValue, selectedValue);
        }
    }

    public static void applyTintToChildren(ViewGroup parent, Object disableValue, Object pressedValue, Object selectedValue) {
        if (parent == null || parent.getChildCount() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Each child goes through applyTint, so nested groups are walked recursively. Every
            // child's normal state uses 1.0F, whatever valueValue the caller gave.
            applyTint(parent.getChildAt(i), disableValue, pressedValue, selectedValue);
        }
    }

    public static void applyTintToImage(ImageView imageView, Object disableValue, Object pressedValue, Object selectedValue, Object valueValue) {
        if (imageView == null) return;
        Drawable defaultDrawable = imageView.getDrawable();
        if (defaultDrawable instanceof BitmapDrawable || defaultDrawable instanceof ColorDrawable) {
            imageView.setImageDrawable(createStateDrawable(defaultDrawable, disableValue, pressedValue, selectedValue, valueValue));
        }
    }

    public static void applyTintToText(TextView textView, Object disableValue, Object pressedValue, Object selectedValue, Object valueValue) {
        if (textView == null) return;
        ColorStateList dcl = textView.getTextColors();
        // Only a plain, non-stateful text color is replaced, so text that already has its own
        // selector keeps it.
        if (dcl != null && !dcl.isStateful()) {
            int defaultColor = dcl.getColorForState(EMPTY_STATE, Color.BLACK);
            textView.setTextColor(createColorStateList(defaultColor, disableValue, pressedValue, selectedValue, valueValue));
        }

        Drawable[] ds = textView.getCompoundDrawables();
        if (ds != null) {
            for (int i = 0; i < ds.length; i++) {
                if (ds[i] instanceof BitmapDrawable || ds[i] instanceof ColorDrawable) {
                    Drawable compoundDrawable = ds[i];
                    ds[i] = createStateDrawable(compoundDrawable, disableValue, pressedValue, selectedValue, valueValue);
                }
            }
            textView.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
        }

        // A background of any type is wrapped; any type other than a bitmap or a color gives a
        // state list that shows the same drawable in every state.
        if (textView.getBackground() != null) {
            textView.setBackground(createStateDrawable(textView.getBackground(), disableValue, pressedValue, selectedValue, valueValue));
        }
    }
}
