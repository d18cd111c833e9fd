// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

import android.view.View;

/**
 * An event that a view sends to its script component. No script runs here: a send goes nowhere.
 */
public class HippyViewEvent {

    /**
     * Unlike Hippy, this stub does not keep the event name.
     */
    public HippyViewEvent(String eventName) {
    }

    public void send(View view, Object params) {
    }
}
