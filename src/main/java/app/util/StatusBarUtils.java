/*
 * Sets the status bar color after a darkening step, and reads the status bar height from platform
 * resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtils {
    public static final int defaultColor = ViewIdRes.statusBarView;
    public static final int alternateColor = ViewIdRes.translucentView;

    /**
     * Scales each RGB channel by 1 - alphaPercent/255, rounds to nearest and returns an opaque
     * color. For red 200 and 112, the factor is about 0.561 and red becomes 112. Zero returns rgb
     * untouched, keeping its own alpha.
     */
    public static int applyAlpha(@ColorInt int rgb, int alphaPercent) {
        if(alphaPercent == 0 ) {
            return rgb;
        }
        float percentage = 1 - alphaPercent / 255f;
        int red = (int) ((Color.red(rgb) * percentage) + 0.5);
        int green = (int) ((Color.green(rgb) * percentage) + 0.5);
        int blue = (int) ((Color.blue(rgb) * percentage) + 0.5);
        return Color.argb(0xff, red, green, blue);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }
    public static int getDefaultStatusBarHeight() {
        // Converts the library's pixel height to dp.
        return DensityUtils.pxToDp(BarUtils.getStatusBarHeight());
    }

    /**
     * 设置全局沉浸式
     *
     * @param activity 当前 Activity
     * @param color    设置状态栏颜色值
     */
    public static void setStatusBarColor2(Activity activity, @ColorInt int color) {
        int alphaPercent = 112;
        setStatusBarColorWithAlpha(activity, color, alphaPercent);
    }
    //添加状态栏遮罩颜色为alpha调色
    public static void setStatusBarColorWithAlpha(Activity activity, @ColorInt int rgb, @IntRange(from = 0, to = 255) int alphaPercent) {
        // System bar background drawing must be enabled and the translucent flag cleared for
        // setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        rgb = applyAlpha(rgb,alphaPercent);
        activity.getWindow().setStatusBarColor(rgb);
    }
}
