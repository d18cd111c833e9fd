// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.List;
import java.util.Map;

/**
 * What an app gives the engine: its native modules (a factory for each class) and its view
 * controllers.
 */
public interface HippyAPIProvider {
    /**
     * Unlike Hippy's interface, this stub asks providers for no JavaScript modules.
     */
    Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            HippyEngineContext context);

    List<Class<? extends HippyViewController>> getControllers();
}
