// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules.javascriptmodules;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries native events to script code. With no script runtime here, each event is kept in order
 * so it can be observed (getReceivedEvents).
 */
public class EventDispatcher {

    /**
     * One event sent to script code.
     */
    public static class NativeEvent {
        public final String name;
        public final Object params;

        public NativeEvent(String name, Object params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<NativeEvent> events = new ArrayList<>();

    public synchronized void receiveNativeEvent(String eventName, Object params) {
        events.add(new NativeEvent(eventName, params));
    }

    public synchronized List<NativeEvent> getReceivedEvents() {
        return new ArrayList<>(events);
    }
}
