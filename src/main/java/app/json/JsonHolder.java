/*
 * Wraps one JSONObject in a public, reassignable field and stores the given reference.
 */
package app.json;

import org.json.JSONObject;

public class JsonHolder {
    public JSONObject json;

    public JsonHolder(JSONObject someJson) {
        json = someJson;
    }
}
