// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.common;

/**
 * Makes one native module when the engine first needs it (see HippyAPIProvider.getNativeModules).
 */
public interface Provider<T> {
    T get();
}
