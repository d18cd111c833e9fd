/*
 * Converts between objects, JSON text and org.json objects through one shared Gson instance.
 * fromJsonObject and jsonStringToList hand their work to fromJson and parseList, so empty input
 * and parse failures are handled in one place for each. toJSONObject goes the other way and uses
 * toJson for anything that is not already a string.
 */
package app.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversions on Gson. Unparsable text gives null (a list: empty), and is logged.
 */
public final class JsonUtils {
    /**
     * One Gson instance serves every call; a built Gson has no per-call state and can be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // TextUtils.isEmpty is true for both null and empty text, so neither reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            Logger.logException(e);
            return null;
        }
    }

    // From an org.json object (or anything whose toString is JSON).
    public static <T> T fromJsonObject(Object json, Class<T> clazz) {
        return json == null ? null : fromJson(json.toString(), clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            // getParameterized builds the runtime type List<clazz>, so elements come back as clazz
            // rather than as Gson's default maps. The null check covers JSON whose top-level value
            // is the literal null.
            List<T> parsed = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
            if (parsed != null) {
                // Copying into the new ArrayList means the caller always gets a mutable list, even
                // when parsing fails.
                list.addAll(parsed);
            }
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
        return list;
    }

    public static List<String> jsonStringToList(String json) {
        return parseList(json, String.class);
    }

    // A JSON string is parsed as it is, any other object is converted first.
    public static JSONObject toJSONObject(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            // A String goes to JSONObject unchanged, so it must already be object text; any other
            // value is serialised by Gson first, e.g. a bean with field a = 1 becomes {"a":1}.
            return new JSONObject(obj instanceof String ? (String) obj : toJson(obj));
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }
}
