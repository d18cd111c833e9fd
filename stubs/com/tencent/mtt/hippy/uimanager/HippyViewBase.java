// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

/**
 * A view that script code places: it carries the dispatcher of its touch gestures.
 */
public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
