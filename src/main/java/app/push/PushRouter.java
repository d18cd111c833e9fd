/*
 * Turns push payloads into in-app navigation. A notification tap records a statistic and routes by
 * the keys in the payload, falling back to the main page through the PushNavigator that ARouter
 * resolves at "/main/main_push". A message that arrives without a tap is routed only when it
 * carries an explicit route object.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.module_chat.ColorvPlace;

import org.json.JSONException;
import org.json.JSONObject;

import app.provider.PushNavigator;
import app.route.RouteDispatcher;
import com.alibaba.android.arouter.launcher.ARouter;
import app.stat.StatManager;
import app.util.DateFormatter;
import app.util.Logger;
import app.util.StringUtils;

public class PushRouter {

    /**
     * For example, buildPageJson("video", 42) returns
     * {"page":"video","data":{"id":42,"place":"notification"}}, the shape
     * RouteDispatcher.handleRoute receives for id-based pages.
     */
    public static JSONObject buildPageJson(String page,int id) throws JSONException {
        JSONObject pageJson=new JSONObject();
        pageJson.put("page",page);
        JSONObject data = new JSONObject();
        data.put("id",id);
        data.put("place", ColorvPlace.notification.name());
        pageJson.put("data", data);
        return pageJson;
    }

    public static void handleNotificationClick(String s,Context context) {
        try {
            // A null or empty payload starts a launcher activity by explicit class name instead of
            // routing; FLAG_ACTIVITY_NEW_TASK is needed because the given context need not be an
            // activity.
            if (StringUtils.isNotEmpty(s)) {
                JSONObject json = new JSONObject(s);
                StatManager.onPushReceived(DateFormatter.getStringValue(json, "id"), DateFormatter.getStringValue(json, "channel"));
                routeByPayload(json,context);
            } else {
                Intent mainIntent = new Intent();
                mainIntent.setClassName("com.tencent.qcloud.timchat", "com.tencent.qcloud.timchat.ui.SplashActivity");
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON or an activity that cannot be started, ends on
            // the main page.
            PushNavigator navigator = (PushNavigator) ARouter.getInstance().build("/main/main_push").navigation();
            navigator.openMainPage(context);
        }
    }

    public static void routeByPayload(JSONObject json,Context context) {
        PushNavigator navigator = (PushNavigator) ARouter.getInstance().build("/main/main_push").navigation();
        try {
            // Only payloads whose from is exactly "colorv" are routed. Keys are checked in a fixed
            // priority, so a payload with both post_id and video_id opens the post; qa always
            // routes with id 0.
            if (json.has("from") && json.getString("from").equals("colorv")) {
                if (json.has("route")) {
                    RouteDispatcher.INSTANCE.handleRoute(json.getJSONObject("route"));
                } else if (json.has("post_id")) {
                    int post_id = json.getInt("post_id");
                    RouteDispatcher.INSTANCE.handleRoute(buildPageJson("post",post_id));
                } else if (json.has("video_id")) {
                    int video_id = json.getInt("video_id");
                    RouteDispatcher.INSTANCE.handleRoute(buildPageJson("video",video_id));
                } else if (json.has("album_id")) {
                    int album_id = json.getInt("album_id");
                    RouteDispatcher.INSTANCE.handleRoute(buildPageJson("album",album_id));
                } else if (json.has("qa")) {
                    RouteDispatcher.INSTANCE.handleRoute(buildPageJson("qa",0));
                } else if (json.has("room_id")) {
                    int room_id = json.getInt("room_id");
                    RouteDispatcher.INSTANCE.handleRoute(buildPageJson("live",room_id));
                } else {
                    navigator.openMainPage(context);
                }
            } else {
                navigator.openMainPage(context);
            }
        } catch (Exception e) {
            // A non-integer id or an exception from handleRoute lands here and opens the main
            // page.
            navigator.openMainPage(context);
        }
    }

    /**
     * Unlike routeByPayload, this has no main-page fallback: without a route object nothing
     * happens, and malformed JSON is only printed.
     */
    public static void handleMessageArrived(String cstContent) {
        try {
            Logger.logDebug("handleMessageArrived" + cstContent);
            JSONObject json = new JSONObject(cstContent);
            if (json.has("from") && json.getString("from").equals("colorv")) {
                if (json.has("route")) {
                    JSONObject route = json.getJSONObject("route");
                    RouteDispatcher.INSTANCE.handleRoute(route);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
