/*
 * Checks whether the app holds one permission, using the application context from AppContext.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.AppContext;

public class PermissionChecker {
    /**
     * 判断APP是否有指定的权限
     */
    public static boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = AppContext.INSTANCE.getAppContext();
            //检查是否有某个指定的权限，checkSelfPermission支持API23
            int flag = context.checkSelfPermission(permission);
            //PERMISSION_GRANTED 表示授予权限
            //PERMISSION_DENIED 表示拒绝授予权限
            return flag == PackageManager.PERMISSION_GRANTED;
        }

        // Before API 23, permissions are granted at install time, so this branch reports true
        // without checking.
        return true;
    }
}
