/*
 * Sets the app icon badge count by whichever mechanism the device maker supports, chosen by
 * matching Build.MANUFACTURER and Build.BRAND against fixed strings. Three makers go through the
 * push SDK's PushManager and one through a reflective path on a notification object. Any other
 * device is left unchanged.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.PushManager;

import java.lang.reflect.Method;

import app.AppContext;
import app.util.StringUtils;

public class BadgeUtils {

    public static void resetBadge(Context context) {
        setBadgeNum(context, 0);
    }

    public static void setBadgeNum(Context context, int badgeNum) {
        // Negative counts are clamped to 0, so a negative input clears the badge, just as
        // resetBadge does.
        if (badgeNum < 0) badgeNum = 0;
        // Branches are tried in order and only the first match acts; this branch also matches on
        // Build.BRAND and passes the application context from AppContext instead of the caller's
        // context.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei") || Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("HONOR")) {
            PushManager.getInstance().setHwBadgeNum(AppContext.INSTANCE.getAppContext(), badgeNum);
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            PushManager.getInstance().setVivoAppBadgeNum(context, badgeNum);
        } else if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            PushManager.getInstance().setOPPOBadgeNum(context, badgeNum);
        } else if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            setMiuiBadgeNum(context, badgeNum);
        }
    }

    public static void setMiuiBadgeNum(Context context, int badgeNum) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String miuiVerCode = (String) get.invoke(c, "ro.miui.ui.version.name");
            if (StringUtils.isEmpty(miuiVerCode)) return;
            // Drops the first character of the version name, so a value such as "V12" parses as 12
            // and skips the block below; a value that fails to parse throws, and the outer catch
            // swallows it.
            int miuiVersion = Integer.parseInt(miuiVerCode.substring(1));
            if (miuiVersion <= 11) {
                Notification notification;
                if (Build.VERSION.SDK_INT >= 26) {
                    notification = new Notification.Builder(context, "colorvgroup0")
                            .build();
                } else {
                    notification = new NotificationCompat.Builder(context)
                            .build();
                }
                try {
                    // Reads the extraNotification field and calls setMessageCount on it by
                    // reflection; where the field or method is absent, the exception is printed
                    // and the badge stays as it was.
                    Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, badgeNum);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } catch (Exception ignore) {
        }
    }
}
