/*
 * Reads package metadata for the running app through PackageManager, using the application context
 * from AppContext. Version name and version code are kept in static fields of ApplicationCache, so
 * once a lookup succeeds later calls skip the system query. The channel value prefers ChannelCache
 * and falls back to manifest meta-data. A separate helper opens the app store page for a package.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.widget.Toast;

import cn.galvivo.util.ApplicationCache;

import channel.ChannelCache;
import app.AppContext;

public class AppInfo {
    /**
     * Returns the cached value when it is not blank. Otherwise it reads versionName and caches it
     * only when it is non-null; a failed package lookup returns "" and is retried on the next
     * call.
     */
    public static String getVersionName() {
        if (StringUtils.isNotBlankString(ApplicationCache.cachedToken)) {
            return ApplicationCache.cachedToken;
        }
        String versionName = "";
        Context context = AppContext.INSTANCE.getAppContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packInfo.versionName != null) {
                versionName = packInfo.versionName;
                ApplicationCache.cachedToken = versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionName;
    }

    /**
     * -1 in ApplicationCache.cacheVersion means not yet loaded. A failed lookup returns 0 and is
     * not cached.
     */
    public static int getVersionCode() {
        int versionCode = ApplicationCache.cacheVersion;
        if (versionCode != -1) {
            return versionCode;
        }
        Context context = AppContext.INSTANCE.getAppContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            ApplicationCache.cacheVersion = versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return versionCode;
    }

    public static String getMetaDataValue(String name) {
        // The name argument is used only when ChannelCache returns null. The result is never null:
        // "" stands for no value.
        String v = ChannelCache.getChannel(AppContext.INSTANCE.getAppContext());
        if (v == null)
            v = readMetaData(AppContext.INSTANCE.getAppContext(), name);
        if (v == null)
            v = "";
        return v;
    }

    /**
     * 读取AndroidManifest文件中的meta-data
     */
    public static String readMetaData(Context context, String metaKey) {
        String value = null;
        // A null context or key returns null without a lookup. A missing metaData bundle or an
        // absent key also gives null, and a failed lookup is logged and gives null.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle bundle = appInfo != null ? appInfo.metaData : null;
            value = bundle != null ? bundle.getString(metaKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        return value;
    }

    public static String getPackageName2() {
        return AppContext.INSTANCE.getAppContext().getPackageName();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the store. When no app handles the
     * market URI, a short toast is shown instead of throwing.
     */
    public static void openMarketApp(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);   //跳转到应用详情
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  //启动应用商店
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);  //跳转到系统应用市场
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
