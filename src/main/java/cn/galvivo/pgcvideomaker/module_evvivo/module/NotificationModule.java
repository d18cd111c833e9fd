/*
 * Carries notifications between Hippy JavaScript and native code. postNotification forwards a
 * JavaScript map as a JsonResponse on the default EventBus, and the two postJsNotification
 * overloads send native events back to JavaScript through the engine's EventDispatcher.
 * onNotification checks its input and then branches on the option string.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.text.TextUtils;

import app.json.JsonResponse;
import org.greenrobot.eventbus.EventBus;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import org.json.JSONObject;

@HippyNativeModule(name = "NotificationModule")
public class NotificationModule extends HippyNativeModuleBase {


    public NotificationModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "onNotification")
    public void onNotification(HippyMap map) {
        String option = map.getString("option");
        HippyMap data = map.getMap("data");
        // A call without an option, or with missing or empty data, returns with no effect and no
        // reply to JavaScript.
        if (TextUtils.isEmpty(option) || data == null || data.size() == 0) {
            return;
        }


        switch (option) {
            case "": {
                break;
            }
        }


    }

    /**
     * Always uses the fixed event name "onNotification", and does nothing when the module has no
     * engine context.
     */
    public void postJsNotification(JSONObject params) {

        EventDispatcher eventDispatcher = null;
        if (null != mContext) {
            eventDispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
        } else {
            return;
        }

        eventDispatcher.receiveNativeEvent("onNotification", params);
    }


    @HippyMethod(name = "postNotification")
    public void postNotification(HippyMap map) {
        if(map == null || map.size() ==0){
            return;
        }
        // Null or empty maps are not posted; otherwise subscribers receive the map's JSON form
        // wrapped in a JsonResponse.
        EventBus.getDefault().post(new JsonResponse(map.toJSONObject()));
    }

    /**
     * Same as the fixed-name overload, but the caller picks the event name JavaScript listens for.
     */
    public void postJsNotification(String eventName, JSONObject params) {

        EventDispatcher eventDispatcher = null;
        if (null != mContext) {
            eventDispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
        } else {
            return;
        }

        eventDispatcher.receiveNativeEvent(eventName, params);
    }
}
