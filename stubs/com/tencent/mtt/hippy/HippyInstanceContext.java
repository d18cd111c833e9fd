// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of a loaded module's views: the host context plus the module's load parameters.
 */
public class HippyInstanceContext extends ContextWrapper {
    private final HippyEngine.ModuleLoadParams moduleParams;

    public HippyInstanceContext(Context base, HippyEngine.ModuleLoadParams moduleParams) {
        super(base);
        this.moduleParams = moduleParams;
    }

    public HippyEngine.ModuleLoadParams getModuleParams() {
        return moduleParams;
    }
}
