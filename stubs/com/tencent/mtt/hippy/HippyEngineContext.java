// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

/**
 * What an engine shares with its native modules: the module manager.
 */
public class HippyEngineContext {
    private final HippyModuleManager moduleManager = new HippyModuleManager(this);

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }
}
