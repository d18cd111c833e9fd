/*
 * Records analytics events in two ways. Events go into StatManager's local log pipeline, or they
 * are posted straight to the server as JSON through a Retrofit StatApi call. The trackEventId,
 * trackEventMap, trackEventJson and sendEvent entry points all lead into sendEventJson, which
 * picks the route from the async flag and a server-configured whitelist of event ids. sendToServer
 * builds the request body from the event id, app identity, channel, optional event data and the
 * current time. It then enqueues the request without blocking and logs only failures.
 */
package app.stat;

import app.torlalin.SettingsManager;
import app.torlalin.StatApi;
import app.util.AppInfo;
import app.util.Logger;

import api.ApiClient;

import com.blankj.utilcode.util.CollectionUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventUtils {

    /**
     * True only when the configured whitelist is not empty and contains the event id.
     */
    public static boolean isTraceWhite(String eventId) {
        // The && short-circuit means contains is never called when the list is null or empty, so
        // no id is whitelisted in that case.
        return CollectionUtils.isNotEmpty(SettingsManager.INSTANCE.getSettings().getTrace_white_event()) && SettingsManager.INSTANCE.getSettings().getTrace_white_event().contains(eventId);
    }

    /**
     * A null eventId, channel or param is left out of the body rather than sent. If a
     * JSONException interrupts the build, the fields added so far are still sent.
     */
    public static void sendToServer(final String eventId, JSONObject param) {
        String channel = AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL");
        JSONObject data = new JSONObject();
        try {
            if (eventId != null) {
                data.put("event_id", eventId);
            }
            data.put("app_id", "YOUR_APP_ID");
            data.put("app_name", "samplegroup");
            if (channel != null) {
                data.put("channel", channel);
            }
            if (param != null) {
                data.put("event_data", param);
            }
            data.put("event_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody params = RequestBody.create(MediaType.parse("application/json"), data.toString());
        // The call runs in the background through enqueue. A successful response is ignored, and a
        // failure is only logged, so the event is not retried.
        ApiClient.ApiServiceFactory.create(StatApi.class).pushEvent(params).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.logWithTag("EventUtils", "pushData Failure: eventId = " + eventId);
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }
        });
    }

    /**
     * Sends with no event data, so it follows the same routing as sendEventJson with a null param.
     */
    public static void trackEventId(String eventId) {
        Logger.logWithTag("EventUtils", "eventId : " + eventId);
        sendEvent(eventId, false);
    }

    public static void trackEventMap(String eventId, Map param) {
        // The raw Map is converted by the JSONObject constructor, so its keys and values become
        // the event_data object.
        sendEventJson(eventId, new JSONObject(param), false);
    }

    public static void trackEventJson(String eventId, JSONObject param) {
        sendEventJson(eventId, param, false);
    }

    /**
     * With async set, the event skips StatManager and is only posted directly. Otherwise it is
     * always recorded locally, and whitelisted ids are also posted, so a whitelisted event is both
     * logged and sent.
     */
    public static void sendEventJson(String eventId, JSONObject param, boolean async) {
        Logger.logWithTag("EventUtils", "eventId JSONObject : " + eventId + ", sendEvent : param = " + param);
        if (async) {
            sendToServer(eventId, param);
            return;
        }
        StatManager.onStringIdEvent(eventId, param);
        if (isTraceWhite(eventId)) {
            sendToServer(eventId, param);
        }
    }

    public static void sendEvent(String eventId, boolean async) {
        sendEventJson(eventId, (JSONObject) null, false);
    }
}
