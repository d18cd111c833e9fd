// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes a view's touch events on to script code. No script listens here: none is consumed.
 */
public class NativeGestureDispatcher {

    /**
     * Unlike Hippy's dispatcher, this stub does not keep the target view.
     */
    public NativeGestureDispatcher(View target) {
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}
