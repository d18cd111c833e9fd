/*
 * Builds two non-cancelable confirm/cancel dialogs from the same inflated layout. One sends the
 * user to the unknown-sources install setting, the other to the app's settings page. Both set the
 * message text, fix the content height to 140 dp when the view has layout params, and set a window
 * background before showing.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;

import app.update.ApkInstaller;

public class MessageDialog {

    public static void showUnknownSourcesDialog(final Activity activity, String message, final Uri uri, final String packageName) {
        // Nothing happens for a null, finishing or destroyed Activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            final Dialog dialog = new Dialog(activity);
            View view = LayoutInflater.from(activity).inflate(DialogResIds.dialogLayout, null);
            TextView messageTv = view.findViewById(ViewIdRes.message);
            TextView cancelTv = view.findViewById(ViewIdRes.cancel);
            TextView confirmTv = view.findViewById(ViewIdRes.confirm);

            messageTv.setText(message);
            cancelTv.setOnClickListener(v -> MessageDialog.dismissDialog(dialog, v));
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 仅在 Android 8.0 到 10 之间打开"安装未知应用"设置页
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        // Outside API 26 to 29, the confirm button only dismisses. Within that
                        // range, if starting the settings screen throws, the catch falls back to
                        // installing from the uri parameter, because the local uri built here is
                        // scoped to the try block.
                        try {
                            Uri uri = Uri.parse("package:" + packageName);
                            Intent packageIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                            ActivityUtils.startActivity(packageIntent);

                        } catch (Exception e) {
                            ApkInstaller.installApkUri(activity, uri);
                        }
                    }

                    // Dismissal runs on every confirm path, after the settings or install attempt.
                    dialog.dismiss();
                }
            });
            // Layout params are read after setContentView attaches the view; when they are null,
            // the inflated height stays.
            dialog.setContentView(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtils.dp2px(140);
                view.setLayoutParams(layoutParams);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(WindowBackgroundRes.backgroundDrawable);
            }
            // The dialog is not cancelable, so the back key and outside taps do not close it; only
            // the buttons do.
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * A null message shows nothing. A finishing or destroyed Activity is skipped, but a
     * non-Activity context goes ahead. Confirm opens the app's settings page before dismissing.
     */
    public static void showMessageDialog(final Context context, String message) {
        if (message == null) {
            return;
        }
        if (context != null && context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(DialogResIds.dialogLayout, null);
        final TextView messageTv = view.findViewById(ViewIdRes.message);
        TextView cancelTv = view.findViewById(ViewIdRes.cancel);
        TextView confirmTv = view.findViewById(ViewIdRes.confirm);

        messageTv.setText(message);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.launchAppDetailsSettings();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = DensityUtils.dp2px(140);
            view.setLayoutParams(layoutParams);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // Unlike the unknown-sources dialog, this one uses the platform's fully transparent
            // color as its window background.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the given dialog; the cancel button of the unknown-sources dialog calls it from a
     * lambda.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

}
