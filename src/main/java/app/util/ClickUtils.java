/*
 * Attaches one shared click listener to any number of views in a single call.
 */
package app.util;

import android.content.Context;
import android.view.View;

/**
 * Click wiring for screens.
 */
public final class ClickUtils {
    private ClickUtils() {
    }

    /** Sets one listener on the given views of the screen context; null views are skipped. */
    public static void setOnClickListeners(Context context, View.OnClickListener listener, View... views) {
        // With no views the loop does nothing; because all views share one listener, it tells them
        // apart by the View passed to onClick.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
