/*
 * Registered with Hippy under the name LifeCycleModule. Native code calls postJsNotification with
 * a params object, and the engine's EventDispatcher delivers that object to JS as a native event.
 */
package cn.galvivo.evvivo_component.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import org.json.JSONObject;

/**
 * Tells the page's JS of its host's lifecycle ({"name": "onResume"}, "onPause", ...).
 */
@HippyNativeModule(name = "LifeCycleModule")
public class LifeCycleModule extends HippyNativeModuleBase {

    public LifeCycleModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Sends the "onLifeCycle" event to JS; does nothing once the engine context is gone.
     */
    public void postJsNotification(JSONObject params) {
        if (null == mContext) {
            return;
        }
        // The dispatcher is looked up through the context's module manager on every call rather
        // than held in a field; params is passed on as the event body.
        EventDispatcher eventDispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
        eventDispatcher.receiveNativeEvent("onLifeCycle", params);
    }
}
