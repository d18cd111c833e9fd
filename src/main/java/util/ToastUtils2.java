/*
 * Routes every show call through one method. That method drops empty text, switches to the
 * application context, and moves the toast onto the main thread when it is called from another
 * thread.
 */
package util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.AppContext;

/**
 * Toasts from any thread; empty texts show nothing.
 */
public final class ToastUtils2 {
    // Lets a closing system dialog go first, so the toast is seen.
    private static final long DELAY_MS = 500;

    private ToastUtils2() {
    }

    public static void showShort(String text) {
        show(AppContext.INSTANCE.getAppContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showShortWithContext(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(AppContext.INSTANCE.getAppContext(), text, Toast.LENGTH_LONG);
    }

    public static void showDelayed(String text) {
        // The emptiness check runs when the posted task fires, half a second later, on the main
        // handler.
        AppContext.INSTANCE.getMainHandler().postDelayed(() -> showShort(text), DELAY_MS);
    }

    private static void show(Context context, String text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to a caller's activity.
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            // Off the main thread, the toast is built and shown inside a task posted to the main
            // handler.
            AppContext.INSTANCE.getMainHandler().post(() -> Toast.makeText(appContext, text, duration).show());
        }
    }
}
