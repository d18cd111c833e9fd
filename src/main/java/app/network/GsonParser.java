package app.network;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.WeiXinAccessTokenResponse;

import com.google.gson.d_2;
import com.google.gson.m_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonParser {
    public static <T> BaseResponse<T> parseBaseResponse(String resultString, ParameterizedType type) {

        return GsonParser.fromJsonWithType(resultString, type);
    }

    public static <T> WeiXinAccessTokenResponse<T> parseWeiXinResponse(String resultString, ParameterizedType type) {

        return GsonParser.fromJsonWithType(resultString, type);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        T result = null;
        final d_2 gson = new d_2();
        try {
            result = gson.g(new m_2().a(json).b(), cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJsonWithType(String json, Type type) {
        T result = null;
        final d_2 gson = new d_2();
        try {
            result = gson.h(new m_2().a(json).b(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T parseJson(String jsonstr, Class<T> cls) {
        return fromJson(jsonstr,cls);
    }

    public static <T> T parseJsonObject(JSONObject jsonobj, Class<T> cls) {
        if(jsonobj == null) {
            return null;
        } else {
            return parseJson(jsonobj.toString(), cls);
        }
    }

}
