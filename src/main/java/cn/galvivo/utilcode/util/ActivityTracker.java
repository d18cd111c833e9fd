/*
 * Keeps a static list ordered by the last time each activity was created or resumed, with the
 * newest at the end. The lifecycle callbacks move an activity to the end on create and resume and
 * drop it on destroy, all under a lock on the list, so readers on other threads see a consistent
 * state. register must run before activities appear; an activity created earlier is not listed
 * until its next resume.
 */
package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The live activities, oldest first, fed by the lifecycle callbacks that the Application
 * registers with {@link #register(Application)}.
 */
public final class ActivityTracker {
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.remove(activity);
            }
        }
    };

    private ActivityTracker() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    private static void moveToTop(Activity activity) {
        synchronized (ACTIVITIES) {
            // Removing before appending keeps each activity in the list once, however often it
            // resumes.
            ACTIVITIES.remove(activity);
            ACTIVITIES.addLast(activity);
        }
    }

    // The newest activity that is not finishing, or null.
    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            // Scans from newest to oldest and skips finishing or destroyed entries, which stay
            // listed until onActivityDestroyed runs.
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity activity = ACTIVITIES.get(i);
                if (isActivityAlive(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static List<Activity> getActivityList() {
        synchronized (ACTIVITIES) {
            // Returns a copy, so callers can iterate it while the live list changes.
            return new ArrayList<>(ACTIVITIES);
        }
    }

    public static int getActivityCount() {
        synchronized (ACTIVITIES) {
            return ACTIVITIES.size();
        }
    }

    // False for a finishing or destroyed activity (or a context wrapping one), true for other contexts.
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Unwraps wrapper by wrapper until an Activity or a plain context is reached; Activity is
        // itself a ContextWrapper, hence the second condition that stops there.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
