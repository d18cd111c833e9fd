/*
 * Turns JSON text into objects through Gson, either by class or by a full generic Type, so wrapper
 * responses keep their type argument. Every path ends in fromJson or fromJsonWithType. Both first
 * parse the text into a JsonObject, so a root that is an array or a primitive fails there. Any
 * failure returns null after printing the stack trace, and each call builds a new Gson.
 */
package app.network;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.WeiXinAccessTokenResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonParser {
    /**
     * type must describe BaseResponse with its type argument; the result is cast to the return
     * type without a check.
     */
    public static <T> BaseResponse<T> parseBaseResponse(String resultString, ParameterizedType type) {

        return GsonParser.fromJsonWithType(resultString, type);
    }

    public static <T> WeiXinAccessTokenResponse<T> parseWeiXinResponse(String resultString, ParameterizedType type) {

        return GsonParser.fromJsonWithType(resultString, type);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        T result = null;
        final Gson gson = new Gson();
        try {
            result = gson.fromJson(JsonParser.parseString(json).getAsJsonObject(), cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonWithType(String json, Type type) {
        T result = null;
        final Gson gson = new Gson();
        try {
            result = gson.fromJson(JsonParser.parseString(json).getAsJsonObject(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T parseJson(String jsonstr, Class<T> cls) {
        return fromJson(jsonstr,cls);
    }

    /**
     * The org.json object is turned back into text and parsed again by Gson; a null input returns
     * null without parsing.
     */
    public static <T> T parseJsonObject(JSONObject jsonobj, Class<T> cls) {
        if(jsonobj == null) {
            return null;
        } else {
            return parseJson(jsonobj.toString(), cls);
        }
    }

}
