// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a view's touch events on to script code. No script listens here: each event's action is
 * kept (getHandledActions) and none is consumed.
 */
public class NativeGestureDispatcher {
    private final View target;
    private final List<Integer> actions = new ArrayList<>();

    public NativeGestureDispatcher(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        actions.add(event.getActionMasked());
        return false;
    }

    public List<Integer> getHandledActions() {
        return new ArrayList<>(actions);
    }
}
