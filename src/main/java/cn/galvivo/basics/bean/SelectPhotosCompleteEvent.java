/*
 * Hands the finished photo selection to subscribers as a single org.json object.
 */
package cn.galvivo.basics.bean;

import org.json.JSONObject;

/**
 * Posted when the photo pick is done; photos holds the "option"/"data" message for the page.
 */
public class SelectPhotosCompleteEvent {
    public JSONObject photos;

    public SelectPhotosCompleteEvent(JSONObject photos) {
        this.photos = photos;
    }
}
