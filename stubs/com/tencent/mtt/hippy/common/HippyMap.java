// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map of script values (String, Number, Boolean, HippyMap, HippyArray or null) by key.
 */
public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    public void pushInt(String key, int value) {
        values.put(key, value);
    }

    public void pushLong(String key, long value) {
        values.put(key, value);
    }

    public void pushDouble(String key, double value) {
        values.put(key, value);
    }

    public void pushBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void pushMap(String key, HippyMap value) {
        values.put(key, value);
    }

    public void pushArray(String key, HippyArray value) {
        values.put(key, value);
    }

    public void pushObject(String key, Object value) {
        values.put(key, fromJson(value));
    }

    /**
     * Adds every key of the object (nested objects and arrays become HippyMap and HippyArray).
     */
    public void pushJSONObject(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, fromJson(object.opt(key)));
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public HippyMap getMap(String key) {
        Object value = values.get(key);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public HippyArray getArray(String key) {
        Object value = values.get(key);
        return value instanceof HippyArray ? (HippyArray) value : null;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                object.put(entry.getKey(), toJson(entry.getValue()));
            } catch (JSONException e) {
                // a NaN or infinite double: JSON has no such number, the key is left out
            }
        }
        return object;
    }

    /**
     * The JSON text of the map.
     */
    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            HippyMap map = new HippyMap();
            map.pushJSONObject((JSONObject) value);
            return map;
        }
        if (value instanceof JSONArray) {
            HippyArray array = new HippyArray();
            array.pushJSONArray((JSONArray) value);
            return array;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    static Object toJson(Object value) {
        if (value instanceof HippyMap) {
            return ((HippyMap) value).toJSONObject();
        }
        if (value instanceof HippyArray) {
            return ((HippyArray) value).toJSONArray();
        }
        return value == null ? JSONObject.NULL : value;
    }
}
