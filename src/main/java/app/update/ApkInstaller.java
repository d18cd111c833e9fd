/*
 * Starts installation of a downloaded APK. installApk checks its inputs and the unknown-sources
 * permission, then hands a Uri built from the file to installApkUri. installApkUri fires a view
 * intent with the package-archive MIME type. A failure to launch is reported by a toast and never
 * thrown to the caller.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

import app.util.AppInfo;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;
import util.ToastUtils2;

public class ApkInstaller {
    public static final String TAG = "a";

    public static void installApk(final Context context, final String apkPath, UpdateDownloader.DownloadListener downloadListener) {
        Logger.logWithTag(TAG, "installApk,context=" + context + ",apkPath=" + apkPath);
        // A missing context or an empty path ends the call with no install, toast or dialog.
        if (context == null || StringUtils.isEmpty(apkPath)) {
            return;
        }
        final Uri apkUri = UriUtils.file2Uri(new File(apkPath));
        // Below API 26 the intent goes out directly. From 26 on it is sent only if this app may
        // request package installs; otherwise the settings dialog is shown, and on that path
        // context must be an Activity for the cast.
        if (Build.VERSION.SDK_INT < 26) {
            installApkUri(context, apkUri);
        } else if (context.getPackageManager().canRequestPackageInstalls()) {
            installApkUri(context, apkUri);
        } else {
            // Ask the user to allow installing unknown apps first
            MessageDialog.showUnknownSourcesDialog((Activity) context, "请在设置中打开权限", apkUri, AppInfo.getPackageName2());
        }
    }

    public static void installApkUri(Context context, Uri uri) {
        Logger.logWithTag(TAG, "installApkUri,context=" + context + ",uri=" + uri);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT < 24) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(1);
            }
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logWithTag(TAG, "installApkUri,context=" + context + ",uri=" + uri + ",error=" + e.getMessage());
            e.printStackTrace();
            ToastUtils2.showShort("安装失败请重试");
        }
    }
}
