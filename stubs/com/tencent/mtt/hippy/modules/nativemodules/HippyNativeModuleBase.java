// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

/**
 * Base of the native modules that script code calls.
 */
public class HippyNativeModuleBase {
    protected HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }
}
