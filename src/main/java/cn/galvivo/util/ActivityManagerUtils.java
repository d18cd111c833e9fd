/*
 * Keeps weak references to activities in two separate lists, plus a text trail of resumed screens.
 * acts is filled by onActCreate and pruned by onActDestory, and every finishAllBut variant, lookup
 * and top-activity query reads it. activityList is an independent registry fed by addActivity,
 * emptied by finishAllActivity and pruned by onActivityDestory. Each list is locked on itself
 * while it is read or changed. Weak references let an activity be garbage collected even while
 * still listed, so every read checks for a cleared reference first.
 */
package cn.galvivo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.StringUtils;

public enum ActivityManagerUtils {
    INS;

    /**
     * Ordered by creation, so the last element is the newest activity still tracked.
     */
    private List<WeakReference<Activity>> acts = new ArrayList<>();
    /**
     * Not touched by any method that uses acts; entries appear here only through addActivity.
     */
    private List<WeakReference<Activity>> activityList = new ArrayList<>();
    private StringBuilder actPath = new StringBuilder();
    /**
     * Stamps trail entries with month, day and time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd:HHmmss", Locale.CHINA);
    private static boolean fromStart = false;

    public static boolean isFromStart() {
        return fromStart;
    }

    public static void openInNewTask(Context context, Intent intent) {
        // NEW_TASK is required when starting from the application context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target and drops activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
    }

    public static void setFromStart(boolean fromStart) {
        ActivityManagerUtils.fromStart = fromStart;
    }

    public void addActPath(String string) {
        // Keeps the trail bounded: at 1510 characters the first 300 are replaced by "...", leaving
        // 1213 before the new entry is appended.
        if (actPath.length() > 1500) {
            actPath.replace(0, 300, "...");
        }
        actPath.append("->");
        actPath.append(string);
    }

    public void addActivity(Activity activity) {
        synchronized (activityList) {
            activityList.add(new WeakReference<>(activity));
        }
    }

    public void finishAllAct() {
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            // Clearing afterwards drops the references of activities that were already finishing
            // or collected as well.
            acts.clear();
        }
    }

    public void finishAllActivity() {
        synchronized (activityList) {
            if (activityList.isEmpty()) {
                return;
            }
            for (WeakReference<Activity> ref : activityList) {
                Activity a = ref.get();
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            activityList.clear();
        }
    }

    public void finishAllBut(Activity activity) {
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                // Instances of the same class as activity survive, and nothing is finished when
                // activity is null.
                if (a != null && activity != null && a.getClass() != activity.getClass()) {
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                }
            }
            // Only the given activity stays tracked, even if other instances of its class survived
            // unfinished.
            acts.clear();
            acts.add(new WeakReference<Activity>(activity));
        }
    }

    public void finishAllBut(String name) {
        synchronized (acts) {
            Activity last = null;
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && name != null) {
                    // getLocalClassName is the class name relative to the application package, so
                    // name must use that form.
                    if (!a.getLocalClassName().equals(name)) {
                        if (!a.isFinishing()) {
                            a.finish();
                        }
                    } else {
                        last = a;
                    }
                }
            }
            acts.clear();
            // Of several matches only the last one reached is kept, and only if the library
            // reports it alive.
            if (com.blankj.utilcode.util.ActivityUtils.isActivityAlive(last))
                acts.add(new WeakReference<>(last));
        }
    }

    public void finishAllBut(Class<? extends Activity> cls) {
        synchronized (acts) {
            Activity last = null;
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && a.getClass() != cls) {
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                } else {
                    // A cleared reference also lands here and sets last to null.
                    last = a;
                }
            }
            acts.clear();
            if (last != null)
                acts.add(new WeakReference<>(last));
        }
    }


    public void finishAllBut(List<Class<? extends Activity>> cls) {
        synchronized (acts) {
            // Works on a copy so acts can be rebuilt while looping; survivors keep their order,
            // and matching is by exact class, not subclass.
            List<WeakReference<Activity>> old = new ArrayList<>(acts);
            acts.clear();
            for (WeakReference<Activity> ref : old) {
                Activity a = ref.get();
                if (a != null && !cls.contains(a.getClass())) {
                    if (!a.isFinishing()) {
                        a.finish();
                    }
                } else if (a != null) {
                    acts.add(new WeakReference<>(a));
                }
            }

        }
    }

    public String getActPath() {
        return actPath.toString();
    }

    public Activity getActivity(Class<? extends Activity> cls) {
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                // Returns the oldest matching instance that is not finishing.
                if (a != null && a.getClass() == cls && !a.isFinishing()) {
                    return a;
                }
            }
            return null;
        }
    }

    public List<WeakReference<Activity>> getActs() {
        synchronized (acts) {
            // Hands out the internal list itself, so a caller's changes alter the tracked set.
            return acts;
        }
    }

    public List<Activity> getAllActivities() {
        List<Activity> list = new ArrayList<>();
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && !a.isFinishing()) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    public WeakReference<Activity> getTopActivity() {
        synchronized (acts) {
            if (StringUtils.isNotEmptyCollection(acts)) {
                // The newest tracked entry; its referent may already be cleared or finishing.
                return acts.get(acts.size() - 1);
            }
            return null;
        }
    }

    public boolean isTargetActivityTypeAlive(Class<?> cls) {
        synchronized (acts) {
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a != null && a.getClass() == cls) {
                    return true;
                }
            }
            return false;
        }
    }

    public void onActCreate(Activity activity) {
        synchronized (acts) {
            acts.add(new WeakReference<>(activity));
        }
    }

    public void onActDestory(Activity activity) {
        synchronized (acts) {
            // Removal is deferred to after the loop so the list is not changed while being
            // iterated; cleared references are purged too.
            List<WeakReference<Activity>> removes = new ArrayList<>();
            for (WeakReference<Activity> ref : acts) {
                Activity a = ref.get();
                if (a == null || a == activity) {
                    removes.add(ref);
                }
            }
            acts.removeAll(removes);
        }
    }


    public void onActResume(Activity activity) {
        addActPath(activity.getClass().getSimpleName() + "(" + dateFormat.format(new Date()) + ")");
    }

    public void onActivityDestory(Activity activity) {
        synchronized (activityList) {
            // Only an activity that is neither finishing nor destroyed is removed; otherwise
            // activityList stays unchanged.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                List<WeakReference<Activity>> removes = new ArrayList<>();
                for (WeakReference<Activity> ref : activityList) {
                    Activity a = ref.get();
                    if (a == null || a == activity) {
                        removes.add(ref);
                    }
                }
                activityList.removeAll(removes);
            }
        }
    }

    public void onAppStart() {
        // Marks an app start in the trail with a "|||" entry instead of a class name.
        addActPath("|||(" + dateFormat.format(new Date()) + ")");
    }

}
