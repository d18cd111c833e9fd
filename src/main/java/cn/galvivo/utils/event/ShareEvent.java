/*
 * Event carrying the share data as given; the field holds the same JSONObject reference the
 * constructor received.
 */
package cn.galvivo.utils.event;

import org.json.JSONObject;

/**
 * Asks the top screen to share; data is the route's share data.
 */
public class ShareEvent {
    public JSONObject data;

    public ShareEvent(JSONObject data) {
        this.data = data;
    }
}
