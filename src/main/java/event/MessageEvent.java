/*
 * Wraps one JSONObject, stored by reference in a public field.
 */
package event;

import org.json.JSONObject;

/**
 * An "option"/"data" message for the script pages.
 */
public class MessageEvent {
    public JSONObject data;

    public MessageEvent(JSONObject data) {
        this.data = data;
    }
}
