/*
 * Converts a JSONObject into a typed result of T.
 */
package cn.galvivo.network;

import org.json.JSONObject;

public interface ParseInterface<T> {
    T parse(JSONObject jsonObject);
}
