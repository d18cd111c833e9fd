/*
 * Two static helpers that start an activity. They add the new-task flag when asked to, or when the
 * context is not an activity.
 */
package cn.galvivo.module_chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts activities from contexts that may not be activities.
 */
public final class IntentUtil {
    private IntentUtil() {
    }

    /** Starts in a new task when asked, or when the context is no activity (which requires one). */
    public static void startActivityMaybeNewTask(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity)) {
            // The flag goes onto the caller's own intent object, so it stays set if that intent is
            // reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityInNewTask(Context context, Intent intent) {
        startActivityMaybeNewTask(context, intent, true);
    }
}
