/*
 * A static hub for the app's analytics pipeline. Event methods build a small JSON params object
 * and pass it to sendEventWithData. That calls buildRecord, which wraps the params with a type
 * code, timestamp, network type and user id, and enqueueRecord then hands the record to the
 * StatLogWriter thread. startThreads must run first, because until then logWriter is null and
 * records are dropped. flush rotates the current log file and wakes StatUploader to send it, but
 * only once the privacy policy is accepted. Flushes come from the writer's cache limit, the
 * session timer, app foreground and background, and launch reporting. targetIds and the
 * strict-serial maps gate events for multi-step flows.
 */
package app.stat;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.utilcode.util.ActivityTracker;
import com.blankj.utilcode.util.NetworkUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppInfo;
import app.util.DeviceInfo;
import app.util.Logger;

import account.AccountManager;

public class StatManager {
    public static String appEndId = "app_end";
    public static String appForegroundId = "app_foreground";
    public static String appStartId = "app_start";
    /**
     * Also serves as the upload URL: StatUploader.upload reads it through getToken, and
     * getStatUrlPrefix returns the same value.
     */
    public static String token = "";
    public static String appBackgroundId = "app_background";
    /**
     * How many seconds the timer thread counts before it considers a flush.
     */
    public static int sessionIntervalSeconds = 3600;
    /**
     * Shared by the timer thread and flush without locking. Because flush also resets it to 0, any
     * flush restarts the session countdown.
     */
    public static int eventCounter = 0;
    public static TimerThread timerThread;
    /**
     * The number of written records above which StatLogWriter triggers a flush.
     */
    public static int maxCacheCount = 10;
    public static StatLogWriter logWriter;
    public static String manufacturer = Build.MANUFACTURER;
    public static String osRelease = Build.VERSION.RELEASE;
    public static String appVersion = AppInfo.getVersionName();
    public static String channel = AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL");
    /**
     * When flush last ran. onAppBackground compares it with sessionTimeoutMs.
     */
    public static long lastSessionEnd = 0;
    /**
     * 30000 ms, which is 30 seconds.
     */
    public static long sessionTimeoutMs = 30000;
    public static Set<Integer> targetIds = new HashSet<>();
    public static JSONObject lastFragmentParams;
    public static String currentFragmentName;
    public static int eventBatchSize = 30;
    /**
     * Maps each serial id to its ordered list of expected 'from' ids. serialProgress holds the
     * index of the next id expected for each serial id.
     */
    public static Map<Integer, List<Integer>> strictSerialSequences = new HashMap<>();
    public static Map<Integer, Integer> serialProgress = new HashMap<>();

    public static void setToken(String server) {
        token = server;
    }

    /**
     * Must run once before events are recorded. A second call would start the already started
     * uploader singleton again, which Thread rejects with IllegalThreadStateException.
     */
    public static void startThreads() {
        logWriter = new StatLogWriter();
        logWriter.start();
        StatUploader.getInstance().start();
        // The interval is read once here, so a later setSessionInterval call does not affect a
        // timer that is already running.
        final int sessionInterval = getSessionInterval();
        timerThread = new TimerThread("timer-thread") {
            @Override
            public void run() {
                super.run();
                StatManager.setEventCounter(0);
                // 每秒计数一次，到达会话间隔时若无活动页面则上报
                while (StatManager.getEventCounter() < sessionInterval) {
                    // The counter is reset to 0 each time it reaches the interval, so the loop
                    // condition stays true and the thread runs for the life of the process.
                    StatManager.incrementEventCounter();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.logException(e);
                    }
                    if (StatManager.getEventCounter() >= sessionInterval) {
                        // A flush happens only when no activity is counted. Otherwise the
                        // countdown just restarts. Example with an interval of 3600: after about
                        // an hour with no flush and the app fully backgrounded, the pending log is
                        // rotated and uploaded.
                        if (ActivityTracker.getActivityCount() == 0) {
                            StatManager.flush();
                        }
                        StatManager.setEventCounter(0);
                    }
                }
            }
        };
        timerThread.start();
    }

    public static void sendEventType(int eventType) {
        sendEventWithData(eventType, null);
    }

    public static void sendEventWithData(int eventType, JSONObject data) {
        JSONObject block = buildRecord(eventType, data);
        enqueueRecord(block);
    }

    public static void enqueueRecord(JSONObject block) {
        // Before startThreads, or for a null record, the event is silently dropped.
        if (logWriter != null && block != null) {
            Logger.logWithTag("statLog", block.toString());
            logWriter.enqueue(block);
        }
    }

    public static int setEventCounter(int counter) {
        eventCounter = counter;
        return counter;
    }

    public static int incrementEventCounter() {
        // Returns the old value, like a post-increment. The read and write are separate steps, not
        // an atomic update.
        int eventCounter2 = eventCounter;
        eventCounter++;
        return eventCounter2;
    }

    public static int getEventCounter() {
        return eventCounter;
    }

    /**
     * Record keys are t (type), ts (epoch millis), net, u (only when a user id is known) and d
     * (only when data is given). Example: on Wi-Fi with user 42, type 3 gives
     * {"t":3,"ts":…,"net":"wifi","u":42}.
     */
    public static JSONObject buildRecord(int eventType, JSONObject data) {
        JSONObject timeStamp = new JSONObject();
        try {
            timeStamp.put("t", eventType);
            timeStamp.put("ts", System.currentTimeMillis());

            // Any network type not named in the switch, including an unreachable network, keeps
            // this default value.
            String netType = ("not_reachable");
            switch (NetworkUtils.getNetworkType()) {
                case NETWORK_2G:
                    netType = "2G";
                    break;
                case NETWORK_3G:
                    netType = "3G";
                    break;
                case NETWORK_4G:
                    netType = "4G";
                    break;
                case NETWORK_WIFI:
                    netType = "wifi";
                    break;
                default:
                    break;
            }
            timeStamp.put("net", netType);
            Integer userId = AccountManager.INSTANCE.getUserId();
            if (userId != null) {
                timeStamp.put("u", userId);
            }
            if (data != null) {
                timeStamp.put("d", data);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return timeStamp;
    }

    /**
     * Only sets the thread name and priority 10. The loop body comes from the anonymous subclass
     * in startThreads.
     */
    public static class TimerThread extends Thread {

        public TimerThread(String tag) {
            setName(tag);
            setPriority(10);
        }
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    public static int getMaxCacheCount() {
        return maxCacheCount;
    }

    public static String getStatUrlPrefix() {
        return token;
    }

    public static int getSessionInterval() {
        return sessionIntervalSeconds;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Records the app_start string event, then a bare type 2 record.
     */
    public static void onAppStart() {
        onStringIdEvent(appStartId);
        sendEventType(2);
    }

    public static void onAppBackground() {
        onStringIdEvent(appBackgroundId);
        // The ids are copied to an array first, because finishTarget removes entries from
        // targetIds while the loop runs.
        Object[] keys = targetIds.toArray();
        for (Object id : keys) {
            if (id instanceof Integer) {
                // Each open target records a final target event with state 2 and is then
                // unregistered.
                finishTarget(((Integer) id).intValue());
            }
        }
        sendEventType(4);
        // Example: if the last flush was 20 s ago, nothing is flushed. If it was 45 s ago, which
        // is past the 30 s timeout, the log is rotated and uploaded.
        if (System.currentTimeMillis() - lastSessionEnd > sessionTimeoutMs) {
            flush();
        }
    }

    public static void sendExtraEvent(JSONObject data) {
        sendEventWithData(9, data);
    }

    public static void onAppForeground() {
        onStringIdEvent(appForegroundId);
        sendEventType(3);
        // Unlike going to the background, coming to the foreground always flushes.
        flush();
    }

    public static void onStringIdEvent(String eventId) {
        onEvent(eventId, 0, null);
    }

    public static void onStringIdEvent(String eventId, JSONObject params) {
        onEvent(eventId, 0, params);
    }

    public static void onStringIdEvent(String eventId, Map<String, String> params) {
        onStringIdEvent(eventId, new JSONObject(params));
    }

    /**
     * Records a type 1 record with device info and the duration, then flushes so it uploads right
     * away, subject to the consent check in flush.
     */
    public static void reportLaunchDuration(long duration) {
        try {
            JSONObject data = new JSONObject();
            data.put("d", getManufacturer());
            data.put("os", DeviceInfo.getOsName());
            data.put("ov", DeviceInfo.getOsVersion());
            data.put("c", getChannel());
            data.put("dl", duration);
            sendEventWithData(1, data);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        flush();
    }

    public static void onEvent(int eventId, int operation) {
        onEvent(eventId, operation, null);
    }


    /**
     * The id here is a string, while the overload below takes an int id. Both produce a type 6
     * record with keys id, s and the optional e.
     */
    public static void onEvent(String eventId, int operation, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", eventId);
            params.put("s", operation);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(6, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onEvent(int eventId, int operation, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", eventId);
            params.put("s", operation);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(6, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onEvent(int eventId, Map<String, String> params) {
        onEvent(eventId, new JSONObject(params));
    }

    /**
     * Stores the list as a JSON array under the caller-chosen key, then records it as type 6 with
     * operation 0.
     */
    public static void onEvent(int eventId, String arrayName, List<String> eventIdList) {
        JSONObject params = new JSONObject();
        try {
            params.put(arrayName, new JSONArray(eventIdList));
            onEvent(eventId, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onEvent(int eventId, JSONObject data) {
        onEvent(eventId, 0, data);
    }

    public static void onEvent(int eventId) {
        onEvent(eventId, 0, null);
    }

    /**
     * Events for a target id that is not in targetIds are dropped without a record. Registered
     * ones become type 8 records with keys tid, eid, s and the optional e.
     */
    public static void onTargetEvent(int targetId, int eventId, int operation, JSONObject data) {
        try {
            if (!targetIds.contains(targetId)) {
                return;
            }
            JSONObject parms = new JSONObject();
            parms.put("tid", targetId);
            parms.put("eid", eventId);
            parms.put("s", operation);
            if (data != null) {
                parms.put("e", data);
            }
            sendEventWithData(8, parms);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onTargetEvent(int targetId, int eventId, JSONObject data) {
        onTargetEvent(targetId, eventId, 0, data);
    }

    public static void onTargetEvent(int targetId, int eventId) {
        onTargetEvent(targetId, eventId, null);
    }

    /**
     * Both maps need an entry for id. Only a 'from' equal to the next expected element is
     * accepted, and progress advances before the type 7 record is built. Example: for sequence
     * [5,7,9] at progress 1, from=7 is recorded and progress becomes 2, while from=5 or from=9 is
     * ignored. At progress 3, every further call is ignored.
     */
    public static void onStrictSerialEvent(int id, int from, int to, JSONObject data) {
        List<Integer> id_sequence = strictSerialSequences.get(id);
        if (id_sequence == null) {
            return;
        }
        Integer pos = serialProgress.get(id);
        if (pos == null) {
            return;
        }
        if (pos.intValue() >= id_sequence.size()) {
            return;
        }
        if (from != id_sequence.get(pos.intValue()).intValue()) {
            return;
        }
        Integer pos_new = Integer.valueOf(pos.intValue() + 1);
        serialProgress.put(id, pos_new);
        try {
            JSONObject params = new JSONObject();
            params.put("sid", id);
            params.put("eid", from);
            params.put("s", to);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(7, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onStrictSerialEvent(int id, int from, JSONObject data) {
        onStrictSerialEvent(id, from, 0, data);
    }

    public static void onStrictSerialEvent(int id, int from, int to) {
        onStrictSerialEvent(id, from, to, null);
    }

    public static void onStrictSerialEvent(int id, int from) {
        onStrictSerialEvent(id, from, 0, null);
    }

    /**
     * Activity and fragment enter and exit all use type 5. The id is the runtime class name, and s
     * is 1 on enter and 0 on exit.
     */
    public static void onActivityEnter(Context activity, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", activity.getClass().getName());
            params.put("s", 1);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(5, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onFragmentEnter(Fragment fragment, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", fragment.getClass().getName());
            params.put("s", 1);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(5, params);
            // Only non-null data replaces the remembered params, so a null call keeps the previous
            // fragment's params.
            if (data != null) {
                lastFragmentParams = data;
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Records a type 9 record tagged f=push. The e object with id and channel is added only when
     * id is not null.
     */
    public static void onPushReceived(String id, String source) {
        JSONObject params = new JSONObject();
        try {
            params.put("f", "push");
            if (id != null) {
                JSONObject element = new JSONObject();
                element.put("id", id);
                element.put("channel", source);
                params.put("e", element);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        sendExtraEvent(params);
    }

    /**
     * Same as onPushReceived, but tagged f=h5 with the url under e.
     */
    public static void sendH5Url(String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("f", "h5");
            if (url != null) {
                JSONObject element = new JSONObject();
                element.put("url", url);
                params.put("e", element);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        sendExtraEvent(params);
    }

    public static void onActivityExit(Context activity, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", activity.getClass().getName());
            params.put("s", 0);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(5, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void onFragmentExit(Fragment fragment, JSONObject data) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", fragment.getClass().getName());
            params.put("s", 0);
            if (data != null) {
                params.put("e", data);
            }
            sendEventWithData(5, params);
            Logger.logWithTag("Stat_current_fragment", currentFragmentName);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void finishTargetWithState(int id, int state, JSONObject data) {
        // The final event has to be recorded before the removal, because onTargetEvent drops
        // events for ids that are no longer registered.
        onTargetEvent(id, 0, state, data);
        targetIds.remove(Integer.valueOf(id));
    }

    public static void finishTarget(int id) {
        // Closes the target with state 2, the same state onAppBackground uses for every open
        // target.
        finishTargetWithState(id, 2, null);
    }

    public static void flush() {
        // Without consent, flush does nothing at all: the file keeps growing, no upload starts,
        // and neither the timer counter nor lastSessionEnd is reset.
        if (MMKVHelper.INS.isAgreeSecretPolicy()) {
            if (logWriter != null) {
                logWriter.rotateLogFile();
            }
            // notify requires holding the uploader's monitor. It wakes the uploader only if the
            // uploader is waiting, and an upload already in progress finds the new file on its
            // next loop.
            synchronized (StatUploader.getInstance()) {
                StatUploader.getInstance().notify();
            }
            lastSessionEnd = System.currentTimeMillis();
            eventCounter = 0;
        }
    }

    public static void setMaxCacheCount(int max) {
        maxCacheCount = max;
    }

    public static void setSessionInterval(int interval) {
        // Takes effect only for a timer started by a later startThreads call.
        sessionIntervalSeconds = interval;
    }
}
