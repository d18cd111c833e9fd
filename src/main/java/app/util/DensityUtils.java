/*
 * Stateless helpers for dp and px conversion, screen and status-bar sizes, and the soft keyboard,
 * plus dialog helpers that show or dismiss only while the dialog's activity can take it. The
 * dialog helpers and onAccountClosed find the activity behind a context through activityOf; the
 * only shared state is the Random behind createFileName.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;
import java.util.UUID;

import cn.galvivo.utilcode.util.ActivityTracker;

/**
 * Sizes, screen, keyboard and dialog helpers.
 */
public final class DensityUtils {
    private static final Random RANDOM = new Random();

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        // Uses the system density, so no context is needed; adding 0.5 rounds to nearest, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 → 28px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier gives 0 when no such system dimen exists, and the height is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // Dialogs span the screen less a 40dp margin each side.
    public static int getDialogWidth(Context context) {
        return getScreenWidth(context) - dp2px(80);
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the activity's window token.
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    // Shows the dialog unless it is showing or its activity is finishing.
    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        // A dialog on a non-activity context gives null here and is shown anyway, with no
        // finishing check.
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity activity = activityOf(dialog.getContext());
        // Only destruction skips the dismiss, so a finishing activity still closes its dialog.
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }

    // Closes every other screen but the main one once the account is gone.
    public static void onAccountClosed(Context context) {
        Activity current = activityOf(context);
        for (Activity activity : ActivityTracker.getActivityList()) {
            // Keeps the caller's own activity and any whose package-relative class name is exactly
            // MainActivity; every other tracked activity is finished.
            if (activity != current && !"MainActivity".equals(activity.getLocalClassName())) {
                activity.finish();
            }
        }
    }

    // A new name from the time and a random part.
    public static String createFileName() {
        // The random part spans 100000 to 999999, so it always has six digits, e.g.
        // <millis>_482913.
        return System.currentTimeMillis() + "_" + (RANDOM.nextInt(900000) + 100000);
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    // Adds an image file to the system gallery.
    public static void saveToGallery(Context context, String path) {
        try {
            // A missing file is logged through Logger and the call returns; other failures are not
            // caught here.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        }
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; reaching a plain base context
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
