/*
 * Plain event holder; the JSONObject is kept by reference, as the constructor received it.
 */
package event;

import org.json.JSONObject;

/**
 * Posted when a bind or auth screen closes; data is its "option"/"data" result.
 */
public class BindEvent {
    public JSONObject data;

    public BindEvent(JSONObject data) {
        this.data = data;
    }
}
