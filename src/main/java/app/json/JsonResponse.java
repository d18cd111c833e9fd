/*
 * Carries a single JSONObject reference in a public field that is set at construction and can be
 * reassigned.
 */
package app.json;

import org.json.JSONObject;

public class JsonResponse {
    public JSONObject json;

    public JsonResponse(JSONObject someJson) {
        json = someJson;
    }
}
