// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A list of script values (String, Number, Boolean, HippyMap, HippyArray or null).
 */
public class HippyArray {
    private final List<Object> values = new ArrayList<>();

    public void pushString(String value) {
        values.add(value);
    }

    public void pushInt(int value) {
        values.add(value);
    }

    public void pushLong(long value) {
        values.add(value);
    }

    public void pushDouble(double value) {
        values.add(value);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushMap(HippyMap value) {
        values.add(value);
    }

    public void pushArray(HippyArray value) {
        values.add(value);
    }

    public void pushObject(Object value) {
        values.add(HippyMap.fromJson(value));
    }

    /**
     * Adds every element (nested objects and arrays become HippyMap and HippyArray).
     */
    public void pushJSONArray(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            values.add(HippyMap.fromJson(array.opt(i)));
        }
    }

    public Object get(int index) {
        return values.get(index);
    }

    public String getString(int index) {
        Object value = values.get(index);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(int index) {
        Object value = values.get(index);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(int index) {
        Object value = values.get(index);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBoolean(int index) {
        Object value = values.get(index);
        return value instanceof Boolean && (Boolean) value;
    }

    public HippyMap getMap(int index) {
        Object value = values.get(index);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public HippyArray getArray(int index) {
        Object value = values.get(index);
        return value instanceof HippyArray ? (HippyArray) value : null;
    }

    public int size() {
        return values.size();
    }

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(HippyMap.toJson(value));
        }
        return array;
    }

    /**
     * The JSON text of the array.
     */
    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
