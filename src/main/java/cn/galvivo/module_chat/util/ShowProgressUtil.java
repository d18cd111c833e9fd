/*
 * Creates, shows and dismisses SimpleMessageDialog progress dialogs that back press and outside
 * touches cannot cancel. When the activity is missing or finishing, null is returned instead of a
 * dialog, so callers must handle null.
 */
package cn.galvivo.module_chat.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.dialog.BaseDialog;
import app.dialog.SimpleMessageDialog;

public enum ShowProgressUtil {
    INS;

    public static BaseDialog getProgressDialog(Activity activity, String msg) {
        return getProgressDialogAlso(activity, msg);
    }

    public static BaseDialog getProgressDialogAlso(Activity activity, String msg) {
        BaseDialog baseDialog = null;
        if (activity != null && !activity.isFinishing()) {
            baseDialog = new SimpleMessageDialog(activity, msg);
            baseDialog.setCancelable(false);
            baseDialog.setCanceledOnTouchOutside(false);
        }
        return baseDialog;
    }

    /**
     * Dismisses only a dialog that is showing, and prints and swallows any exception that dismiss
     * throws.
     */
    public static void safeDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static BaseDialog showProgressDialog(Context context, String msg) {
        // A null context fails the instanceof test first, so it returns null before the later null
        // check is reached.
        if (!(context instanceof Activity) || context == null || ((Activity) context).isFinishing()) {
            return null;
        }
        BaseDialog baseDialog = getProgressDialog((Activity) context, msg);
        if (baseDialog != null) {
            try {
                // If show() throws, the exception is printed and the dialog is still returned
                // although it is not showing.
                baseDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseDialog;
    }
}
