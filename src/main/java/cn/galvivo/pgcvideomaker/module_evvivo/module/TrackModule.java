/*
 * Passes analytics calls from Hippy JavaScript straight to EventUtils, one method per EventUtils
 * entry point. The V2 variants also read a "realtime" flag from a map, and when that map is null
 * the flag stays false. Parameter maps are turned into JSONObject, and a null map is passed on as
 * null.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import app.stat.EventUtils;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import org.json.JSONObject;

@HippyNativeModule(name = "TrackModule")
public class TrackModule extends HippyNativeModuleBase {

    public TrackModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "event")
    public void event(String eventId) {
        EventUtils.trackEventId(eventId);
    }


    @HippyMethod(name = "eventV2")
    public void eventV2(String eventId, HippyMap map) {
        boolean isRealTime = false;
        if (null != map) {
            isRealTime = map.getBoolean("realtime");
        }
        EventUtils.sendEvent(eventId, isRealTime);
    }


    @HippyMethod(name = "eventWithParams")
    public void eventWithParams(String eventId, HippyMap map) {
        // Stays null when JavaScript passes no map, so trackEventJson receives a null object.
        JSONObject json = null;
        if (null != map) {
            json = map.toJSONObject();
        }
        EventUtils.trackEventJson(eventId, json);
    }


    /**
     * Takes the event parameters and the delivery options as two separate maps; either may be null
     * independently.
     */
    @HippyMethod(name = "eventWithParamsV2")
    public void eventWithParamsV2(String eventId, HippyMap map, HippyMap trackMap) {
        JSONObject paramsJson = null;
        if (null != map) {
            paramsJson = map.toJSONObject();
        }
        boolean isRealTime = false;
        if (null != trackMap) {
            isRealTime = trackMap.getBoolean("realtime");
        }
        EventUtils.sendEventJson(eventId, paramsJson, isRealTime);
    }


}
