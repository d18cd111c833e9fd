/*
 * Tracks open activities as weak references in two separate lists, each with its own lock,
 * finishes them in bulk, and keeps a text trail of resumes and launches. The acts list is filled
 * by onActCreate and pruned by onActDestory, and the lookups and finishAllBut variants read it.
 * activityList is filled only by addActivity and emptied by finishAllActivity. Weak references let
 * finished activities be collected, and each walk skips cleared entries.
 */
package cn.galvivo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.StringUtils;
import cn.galvivo.utilcode.util.ActivityTracker;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public enum ActivityManagerUtils {
	INS;

	/**
	 * Process-wide flag that only the static accessors set and read; neither list uses it.
	 */
	private static boolean fromStart = false;

	public static boolean isFromStart() {
		return fromStart;
	}

	public static void openInNewTask(Context context, Intent intent){
		// NEW_TASK is needed because the start goes through the application context, which has no
		// task of its own; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
		// drops activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.getApplicationContext().startActivity(intent);
	}

	private List<WeakReference<Activity>> acts = new ArrayList<WeakReference<Activity>>();
	private List<WeakReference<Activity>> activityList = new ArrayList<>();
	private StringBuilder actPath = new StringBuilder();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd:HHmmss", Locale.CHINA);

	public static void setFromStart(boolean fromStart) {
		ActivityManagerUtils.fromStart = fromStart;
	}

	public void addActPath(String activityName) {
		// Keeps the trail bounded: past 1500 chars the oldest 300 become "...", so a 1510-char
		// trail drops to 1213 before the new entry is appended.
		if (this.actPath.length() > 1500)
			this.actPath.replace(0, 300, "...");
		this.actPath.append("->");
		this.actPath.append(activityName);
	}

	public void addActivity(Activity activity) {
		synchronized (activityList) {
			activityList.add(new WeakReference<Activity>(activity));
		}
	}

	public  void finishActivity(Class< ? extends Activity> clazz) {
		// Finishes only the first live, non-finishing entry whose class equals clazz exactly;
		// subclasses do not match.
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = weakAct.get();

				if (act!=null&&act.getClass() == clazz && !act.isFinishing()) {
					this.acts.remove(weakAct);
					act.finish();
					// Leaving the loop right after the removal stops iteration over the list it
					// just changed.
					break;
				}
			}
		}
	}

	public  void finishAllAct() {
		synchronized (acts) {
			for (WeakReference<Activity> act : acts) {
				Activity activity = act.get();
				if (activity!=null&&!activity.isFinishing()) {
					activity.finish();
				}
			}
			acts.clear();
		}
	}

	public void finishAllActivity() {
	    synchronized (activityList) {
	        if (activityList.isEmpty()) {
	            return;
            }
            for (WeakReference<Activity> aclst : activityList) {
                Activity activity = aclst.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            activityList.clear();
        }
	}

	public void finishAllBut(Activity actMain) {
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = weakAct.get();

				// With a null actMain nothing is finished, yet the list is still reset to one
				// reference holding null. Entries of actMain's own class are not finished but are
				// dropped from the list.
				if (act!=null&&actMain!=null&&act.getClass() != actMain.getClass()
						&& !act.isFinishing()) {
					act.finish();
				}
			}
			acts.clear();
			acts.add(new WeakReference<Activity>(actMain));
		}
	}





	public String getActPath() {
		return this.actPath.toString();
	}

	public Activity getActivity(Class<? extends Activity> cls) {
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = (Activity)weakAct.get();

				if (act != null && act.getClass() == cls && !act.isFinishing()) {
					return act;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the tracked list itself rather than a copy, so changes the caller makes are seen by
	 * every other method.
	 */
	public List<WeakReference<Activity>> getActs() {
		synchronized (acts) {
			return acts;
		}
	}

	public List<Activity> getAllActivities() {
		List<Activity> tmp = new ArrayList<Activity>();
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = (Activity) weakAct.get();

				if (act!=null&&!act.isFinishing()) {
					tmp.add(act);
				}
			}
			return tmp;
		}
	}

	public WeakReference<Activity> getTopActivity() {
		synchronized (acts) {
			if (StringUtils.isNotEmpty(acts)) {
				// The last entry is the one most recently appended by onActCreate or a
				// finishAllBut variant; it may be a cleared reference, so callers must check
				// get().
				return acts.get(acts.size() - 1);
			}
		}
		return null;
	}

	/**
	 * Unlike the other lookups, this does not check for a finishing activity.
	 */
	public boolean isTargetActivityTypeAlive(Class<?> clazz) {
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = (Activity) weakAct.get();
				if (act != null && act.getClass() == clazz) {
					return true;
				}
			}
			return false;
		}
	}

	public void onActCreate(Activity activity) {
		synchronized (acts) {
			acts.add(new WeakReference<Activity>(activity));
		}
	}

	public void onActDestory(Activity activity) {
		synchronized (acts) {
			// Matches are collected first and removed after the loop, since removing while
			// iterating would break the iteration; cleared references are pruned in the same pass.
			List<WeakReference<Activity>> tmp = new ArrayList<>();
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = (Activity) weakAct.get();
				if (act == null || act == activity) {
					tmp.add(weakAct);
				}
			}
			acts.removeAll(tmp);
		}
	}

	public void onActResume(Activity activity) {
		// The pattern gives month and day, then 24-hour time, so each entry reads
		// SimpleName(MMdd:HHmmss).
		String timeStr = activity.getClass().getSimpleName() + "(" + dateFormat.format(new Date()) + ")";
		addActPath(timeStr);
	}

    public void onActivityDestory(Activity activity) {
        synchronized (activityList) {
            // Pruning runs only for an activity that is neither finishing nor destroyed; otherwise
            // activityList is left unchanged.
            if (activity != null && !activity.isFinishing()&&!activity.isDestroyed()) {
                List<WeakReference<Activity>> removeActivites = new ArrayList<>();
                for (WeakReference<Activity> activityWeakReference : activityList) {
                    Activity currentActivity = activityWeakReference.get();
                    if (currentActivity == null || currentActivity == activity) {
                        removeActivites.add(activityWeakReference);
                    }
                }
                activityList.removeAll(removeActivites);
            }
        }
    }

	public void onAppStart() {
		String timeStr = "|||(" + dateFormat.format(new Date()) + ")";
		addActPath(timeStr);
	}

	public void finishAllBut(String localClassName) {
		synchronized (acts) {
			Activity currentAct = null;
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = weakAct.get();
				// A null localClassName finishes nothing but still empties the list.
				// getLocalClassName is relative to the app package; if several match, the last one
				// walked is kept.
				if (act!=null&&localClassName != null) {
					if (!act.getLocalClassName().equals(localClassName)) {
						if (!act.isFinishing()) {
							act.finish();
						}
					}else {
						currentAct = act;
					}
				}
			}
			acts.clear();
			// The kept activity is re-added only when ActivityTracker.isActivityAlive accepts it,
			// so the list may end up empty.
			if (ActivityTracker.isActivityAlive(currentAct)) {
				acts.add(new WeakReference<Activity>(currentAct));
			}
		}
	}

	public  void finishAllBut( Class< ? extends Activity> clazz) {
		synchronized (acts) {
			Activity currentAct = null;
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = weakAct.get();
				// Any entry not finished here, including a cleared reference, overwrites
				// currentAct, so only the last such entry can be re-added.
				if (act!=null&&act.getClass() != clazz) {
					if (!act.isFinishing()) {
						act.finish();
					}
				}else {
					currentAct = act;
				}
			}
			acts.clear();
			if (currentAct!=null) {
				acts.add(new WeakReference<Activity>(currentAct));
			}
		}
	}


	public  void finishAllBut(List<Class<? extends Activity>> clazzList) {
		synchronized (acts) {
			for (WeakReference<Activity> weakAct : acts) {
				Activity act = weakAct.get();
				// Unlike the other finishAllBut variants, this one keeps the list; finished
				// entries stay until onActDestory removes them.
				if (act!=null&&!clazzList.contains(act.getClass()) && !act.isFinishing()) {
					act.finish();
				}
			}
		}
	}
}
