/*
 * Static screen helpers in a class that cannot be instantiated.
 */
package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Screen checks that AndroidUtilCode's ScreenUtils and BarUtils lack.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** True when the screen has a display cutout (notch); known only once the window is attached. */
    public static boolean isNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null while the view is detached, which gives false rather than an
        // exception; below API 28 the cutout API does not exist, hence the early false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
