/*
 * Builds and shows the dialogs above. The create methods build a SimpleMessageDialog for a live
 * activity or return null. showSafely shows any dialog at most once and never lets show throw.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;

public class DialogHelper {

    public static BaseDialog createDialog(Activity activity, String message){
        return createDialogWithCallback(activity, message, null);
    }

    public static BaseDialog createDialogWithCallback(Activity activity, String message,
                                                      BaseDialog.DialogCallback callback) {
        // Returns null for a null or finishing activity, so callers must check the result;
        // showSafely accepts null.
        if(activity == null || activity.isFinishing()){
            return null;
        }
        SimpleMessageDialog dialog = new SimpleMessageDialog(activity, message);
        dialog.setCancelable(false); // 按屏幕和返回键都不会关闭
        dialog.onPrepare(callback);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static BaseDialog createCancelableDialog(Activity activity, String message){
        if(activity == null || activity.isFinishing()){
            return null;
        }
        SimpleMessageDialog dialog = new SimpleMessageDialog(activity, message);
        // Sets the BaseDialog flag, so the back key cancels through onBackPressed; outside taps
        // still do nothing.
        dialog.setCancellable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showSafely(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
