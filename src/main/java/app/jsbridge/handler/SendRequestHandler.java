/*
 * Takes a JSON request description from a JsBridge web page, runs the HTTP call through the shared
 * OkHttp client, and returns the outcome to the page through the bridge callback. handler parses
 * the string and passes it to sendRequest. sendRequest resolves the URL and copies the headers,
 * then builds either a POST or a GET. A POST carries a JSON or form body, chosen by Content-Type,
 * and a GET gets the params in its query string. The asynchronous OkHttp callbacks go through
 * dispatchError or dispatchResponse to postError or postResponse, which deliver the result string
 * on the main thread.
 */
package app.jsbridge.handler;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import java.io.IOException;
import java.util.Iterator;

import app.util.Logger;
import app.util.StringUtils;

import api.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.torlalin.SettingsManager;
import app.AppContext;

public class SendRequestHandler implements BridgeHandler {
    private static final String TAG = "SendRequestHandler";

    /**
     * Bridge entry point. If data is not valid JSON, the exception is only printed and this method
     * never calls the callback, so the page gets no reply.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        Logger.logWithTag(TAG, callback.toString());
        try {
            JSONObject object = new JSONObject(data);
            sendRequest(object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void sendRequest(JSONObject object, final OnBridgeCallback callback) {
        Logger.logWithTag(TAG, object.toString());
        // optString and optJSONObject give an empty string or null for absent keys, so each field
        // below is optional.
        final String path =  object.optString("path");
        String url =  object.optString("url");

        String method =  object.optString("method");
        JSONObject headers =  object.optJSONObject("headers");
        JSONObject params =  object.optJSONObject("params");
        String body = object.optString("body");
        // A non-empty body that parses as JSON replaces params entirely. If it fails to parse, the
        // object from "params" stays in use.
        if (!TextUtils.isEmpty(body)) {
            try {
                params = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A url that is not an http URL, including a missing one, is replaced by path joined with
        // the configured back server.
        if (!StringUtils.isHttpUrl(url)) {
            url = StringUtils.joinPath(path, SettingsManager.INSTANCE.getBackServer());
        }
        Logger.logWithTag(TAG, url);

        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            Iterator<String> headerKeys = headers.keys();
            while (headerKeys.hasNext()) {
                String headerName = headerKeys.next();
                // header replaces any earlier value for the same name, so each key ends up with
                // exactly one value, its optString text.
                builder.header(headerName, headers.optString(headerName));
            }
        }

        // Any other method, compared case-insensitively, falls through to a GET, and so does a
        // missing method.
        if ("POST".equalsIgnoreCase(method)) {
            // JSONObject lookups are case-sensitive, so only the key "Content-Type" is read here.
            // A lower-case "content-type" leaves contentType empty, and the body is sent as a
            // form.
            String contentType = headers != null ? headers.optString("Content-Type") : "";

            RequestBody requestBody;
            String paramJsonStr = "";
            // With null or empty params, paramJsonStr stays empty, so a JSON POST then sends an
            // empty body.
            if (params != null && params.length() > 0) {
                paramJsonStr = params.toString();
            }

            // contains lets a value such as "application/json; charset=utf-8" still select the
            // JSON branch.
            if (!TextUtils.isEmpty(contentType) && contentType.contains("application/json")) {
                // JSON格式
                requestBody = RequestBody.create(JSON_MEDIA_TYPE, paramJsonStr);
            } else {
                // 默认使用表单格式 （application/x-www-form-urlencoded）: the params as form fields
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Nested objects or arrays become their JSON text through optString.
                        form.add(key, params.optString(key));
                    }
                }
                requestBody = form.build();
            }

            Request request = builder
                    .url(url)
                    .post(requestBody)
                    .build();
            Logger.logWithTag(TAG, "url post ： " + url + "\n requestBody :" + requestBody.toString());

            // enqueue returns at once, and the callbacks arrive on an OkHttp worker thread, not
            // the main thread.
            ApiClient.INSTANCE.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logWithTag(TAG, "onFailure post url ：" + path + "\n" + e.getMessage());
                    SendRequestHandler.dispatchError(SendRequestHandler.this, e.getMessage(), callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    SendRequestHandler.dispatchResponse(SendRequestHandler.this, response, callback);
                }
            });
        } else {
            if (params != null) {
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = params.opt(key);
                    if (value == null) {
                        continue;
                    }

                    String paramValue;
                    if (value instanceof String) {
                        paramValue = (String) value;
                    } else {
                        paramValue = "" + value;
                    }

                    // Values whose text is empty are left out rather than sent as "key=".
                    if (TextUtils.isEmpty(paramValue)) {
                        continue;
                    }

                    if (url.indexOf("?") == -1) {
                        url = url + "?";
                    } else {
                        url = url + "&";
                    }

                    url = url + key + "=" + paramValue;
                }
            }
            Request request = builder
                    .url(url)
                    .get()
                    .build();
            Logger.logWithTag(TAG, "url get " +url);

            ApiClient.INSTANCE.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logWithTag(TAG, "onFailure get url " + path + "\n" + e.getMessage());
                    SendRequestHandler.dispatchError(SendRequestHandler.this, e.getMessage(), callback);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    SendRequestHandler.dispatchResponse(SendRequestHandler.this, response, callback);
                }
            });
        }
    }

    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Used as the media type of JSON POST bodies.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * These static forwarders take the handler explicitly; the anonymous callbacks pass
     * SendRequestHandler.this.
     */
    public static void dispatchError(SendRequestHandler handler, String msg, OnBridgeCallback callback) {
        handler.postError(msg, callback);
    }

    public static void dispatchResponse(SendRequestHandler handler, Response response, OnBridgeCallback callback) {
        handler.postResponse(response, callback);
    }

    public final void postError(final String msg, final OnBridgeCallback callback) {
        // Posting to the main handler makes the bridge callback run on the UI thread.
        AppContext.INSTANCE.getMainHandler().post(() -> {
            sendErrorJson(msg, callback);
        });
    }

    /**
     * Code "001" marks a transport failure. On Android, put with a null msg, such as a null
     * getMessage(), removes the key, so "message" is then absent.
     */
    public static void sendErrorJson(String msg, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "001");
            jsonObject.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }


    public final void postResponse(final Response response, final OnBridgeCallback callback) {
        // sendResponseJson runs right here on the OkHttp thread and reads the body there. Only the
        // finished result string is posted to the main thread.
        sendResponseJson(response, result -> AppContext.INSTANCE.getMainHandler().post(() -> {
            callback.onCallBack(result);
        }));
    }

    /**
     * There are three outcomes: a null response yields code "101", exactly 200 yields the raw body
     * text, and any other status yields its code and reason. Example: a 404 gives
     * {"code":"404","message":<reason>}.
     */
    public static void sendResponseJson(Response response, OnBridgeCallback callback) {
        try {
            if (response == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "101");
                    jsonObject.put("message", "response == null");
                } catch (JSONException e) {
                }
                callback.onCallBack(jsonObject.toString());
            } else if (response.code() == 200) {
                // body().string() reads the whole body into memory. If it throws, the outer catch
                // ends the method and the callback is not invoked.
                callback.onCallBack(response.body().string());
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "" + response.code());
                    jsonObject.put("message", response.message());
                } catch (JSONException e) {
                }
                callback.onCallBack(jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }
}
