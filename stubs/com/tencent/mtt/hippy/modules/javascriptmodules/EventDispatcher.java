// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules.javascriptmodules;

/**
 * Carries native events to script code. No script runtime runs here: an event goes nowhere.
 */
public class EventDispatcher {

    public void receiveNativeEvent(String eventName, Object params) {
    }
}
