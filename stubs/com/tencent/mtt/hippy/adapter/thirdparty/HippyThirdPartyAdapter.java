// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.adapter.thirdparty;

/**
 * Base of the app's adapter that the engine is given (EngineInitParams.thirdPartyAdapter). This
 * engine runs no script runtime, so it calls nothing on it.
 */
public abstract class HippyThirdPartyAdapter {
}
