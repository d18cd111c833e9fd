/*
 * Holds one spam warning parsed from JSON, where processData copies six keys into public fields
 * and overwrites any values from an earlier call.
 */
package cn.galvivo.message.bean;

import org.json.JSONObject;

public class SpamWarning {
    
    private static final String TAG = "SpamWarning";
    private static final String USER_ID = "user_id";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String ICON_URL = "icon_url";
    private static final String ROUTE = "route";
    private static final String ROUTE_TEXT = "route_text";

    public String user_id;
    public String title;
    public String content;
    public String icon_url;
    public JSONObject route;
    public String route_text;

    public void processData(JSONObject data) {
        user_id = data.optString(USER_ID);
        title = data.optString(TITLE);
        content = data.optString(CONTENT);
        icon_url = data.optString(ICON_URL);
        // Unlike the string fields, which become empty when their key is absent, route is null
        // when the key is missing or not an object, so callers must check it.
        route = data.optJSONObject(ROUTE);
        route_text = data.optString(ROUTE_TEXT);
    }

}
