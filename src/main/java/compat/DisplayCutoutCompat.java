/*
 * Guards a field write that only exists from API 28 on; on older devices the params are left
 * unchanged.
 */
package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window cutout settings that exist from Android 9 (API 28) on; older versions ignore them.
 */
public final class DisplayCutoutCompat {
    private DisplayCutoutCompat() {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
