/*
 * Copies a set of notice fields out of a JSON object: processData reads each value under its fixed
 * key into a public field, which callers then read directly.
 */
package cn.galvivo.module_chat.bean;

import org.json.JSONObject;

public class SpamWarning {
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String ICON_URL = "icon_url";
    private static final String ROUTE = "route";
    private static final String ROUTE_TEXT = "route_text";

    private static final String USER_ID = "user_id";
    private static final String TAG = "SpamWarning";

    public String user_id;

    public String title;

    public String content;

    public String icon_url;

    public JSONObject route;
    public String route_text;

    public void processData(JSONObject data) {
        // optString gives an empty string instead of null for an absent key, so the string fields
        // are non-null after this call.
        this.user_id = data.optString(USER_ID);
        this.title = data.optString(TITLE);
        this.content = data.optString(CONTENT);
        this.icon_url = data.optString(ICON_URL);
        // Unlike the string fields, route becomes null when the key is absent or does not hold a
        // JSON object.
        this.route = data.optJSONObject(ROUTE);
        this.route_text = data.optString(ROUTE_TEXT);
    }

}
