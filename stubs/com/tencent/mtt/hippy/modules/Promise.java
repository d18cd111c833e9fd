// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules;

/**
 * The answer a native module method gives to the script call that reached it.
 */
public interface Promise {
    void resolve(Object value);

    void reject(Object error);
}
