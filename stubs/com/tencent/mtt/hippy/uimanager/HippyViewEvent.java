// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An event that a view sends to its script component. No script runs here: each send is kept
 * (getSentParams) so it can be observed.
 */
public class HippyViewEvent {
    private final String eventName;
    private final List<Object> sentParams = new ArrayList<>();

    public HippyViewEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public synchronized void send(View view, Object params) {
        sentParams.add(params);
    }

    public synchronized List<Object> getSentParams() {
        return new ArrayList<>(sentParams);
    }
}
