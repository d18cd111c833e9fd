package app.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

/**
 * UI helpers for view hit-testing and temporary click disabling.
 */
public class ViewHelper {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Expand the touch area of {@code view} by the given amounts on each side.
     * The parent is used to apply a {@link TouchDelegate}.
     */
    public static void expandTouchArea(final View view, final int expandTop, final int expandBottom, final int expandLeft, final int expandRight) {
        if (view == null || view.getParent() == null) {
            return;
        }

        // Assumes the parent is a View.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            public void run() {
                Rect boundingRect = new Rect();
                view.getHitRect(boundingRect);
                boundingRect.top -= expandTop;
                boundingRect.bottom += expandBottom;
                boundingRect.left -= expandLeft;
                boundingRect.right += expandRight;
                parent.setTouchDelegate(new TouchDelegate(boundingRect, view));
            }
        });
    }

    /**
     * Disable the given view for a short duration.
     */
    public static void disableClickBriefly(final View view) {
        disableClickFor(view, 500);
    }

    /**
     * Disable interaction of {@code target} for {@code millis} milliseconds.
     */
    public static void disableClickFor(final View target, long millis) {
        // Both changes are posted to the main looper, so this may be called from any thread.
        // Re-enabling after millis happens even if another call disabled the view again in
        // between.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.setClickable(false);
                    // setEnabled(false) also blocks long clicks and shows the disabled drawable
                    // state.
                    target.setEnabled(false);
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.setClickable(true);
                    target.setEnabled(true);
                }
            }
        }, millis);
    }
}
