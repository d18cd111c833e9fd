/*
 * Holds the JSONObject as passed, in a public mutable field.
 */
package events;

import org.json.JSONObject;

/**
 * A notification for the script page.
 */
public class JsNotifyEvent {
    public JSONObject json;

    public JsNotifyEvent(JSONObject json) {
        this.json = json;
    }
}
