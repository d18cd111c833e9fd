/*
 * Gives Hippy JavaScript native networking: single and batch file uploads through CloudAdapter,
 * and a general HTTP fetch run on the ApiClient OkHttp client. upload, batchUpload and fetch read
 * their arguments from a HippyMap or HippyArray. They reject at once on bad input; otherwise they
 * settle the supplied Promise later, from an asynchronous callback. fetch builds a POST or GET
 * request, and both branches send responses to handleResponse, which resolves with the raw body
 * text or rejects through rejectServerError. Transport failures go to rejectTimeout, and every
 * rejection from these helpers is a JSON string with a code and a message.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.text.TextUtils;

import api.ApiClient;

import app.torlalin.SettingsManager;
import app.route.RouteDispatcher;
import app.util.Logger;
import app.util.StringUtils;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

@HippyNativeModule(name = "NetworkModule")
public class NetworkModule extends HippyNativeModuleBase {

    /**
     * Used for every POST whose Content-Type header does not contain application/json, including
     * when no headers are passed, even though the body is still a JSON string.
     */
    public static final MediaType formContentType = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType jsonContentType = MediaType.parse("application/json; charset=utf-8");

    public NetworkModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Rejects with a message map only when path or absolute_path is empty. After CloudAdapter
     * finishes, it resolves in both outcomes, so JavaScript must read the success flag rather than
     * rely on rejection. storage and place are passed on exactly as read, possibly null.
     */
    @HippyMethod(name = "upload")
    public void upload(HippyMap map,Promise promise) {
        Logger.logWithTag("NetworkModule----" , "upload map " + map.toString());

        String path = map.getString("path");
        String absolutePath = map.getString("absolute_path");

        final HippyMap ret = new HippyMap();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(absolutePath)) {
            ret.pushString("message", "文件路径为空");
            promise.reject(ret);
            return;
        }
        UploadFile uploadFile = new UploadFile(path,absolutePath);
        String storage = map.getString("storage");
        String place = map.getString("place");

        CloudAdapter.INSTANCE.upload(uploadFile, storage,place,new CloudAdapter.UploadCallback() {
            @Override
            public void onSuccess2(String uuid, UploadFile file) {
                final HippyMap ret = new HippyMap();
                ret.pushDouble("progress", 1);
                ret.pushBoolean("success", true);
                ret.pushString("error", "");
                ret.pushString("storage", uuid);
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                // If a put throws, the exception is only logged and the partly filled object is
                // still returned, so files may be missing from the result.
                try {
                    JSONObject filesObject = new JSONObject();
                    filesObject.put("path", file.path);
                    filesObject.put("etag", file.etag);
                    filesObject.put("url", file.url);
                    array.put(filesObject);
                    object.put("files", array);
                }catch (JSONException e){
                    Logger.logWithTag("NetworkModule----" , "upload exception " + e);
                }
                // Puts the single-entry files array into the map that is resolved, next to the
                // progress, success, error and storage keys.
                ret.pushJSONObject(object);
                promise.resolve(ret);
            }

            @Override
            public void onFailure(String message) {
                final HippyMap ret = new HippyMap();
                ret.pushDouble("progress", 0);
                ret.pushBoolean("success", false);
                ret.pushString("error", "上传失败");
                ret.pushString("storage", "");

                Logger.logWithTag("NetworkModule----" , "upload map onFailure : " + message);

                // A failed upload resolves rather than rejects, with success false, progress 0 and
                // a fixed error text; the adapter's message goes only to the log.
                promise.resolve(ret);
            }

            // Progress reports are dropped, so JavaScript sees only the final result.
            @Override
            public void onProgress(int percent) {

            }
        });
    }


    /**
     * storage and place come only from the first element, even when that element is skipped for an
     * empty path. Entries missing path or absolute_path are skipped silently, and the call rejects
     * only if none remain. Example: [{path:"", storage:"s"}, {path:"a", absolute_path:"/a"}]
     * uploads one file with storage "s".
     */
    @HippyMethod(name = "batchUpload")
    public void batchUpload(HippyArray uploadFiles,Promise promise) {
        Logger.logWithTag("NetworkModule----" , "batchUpload map " + uploadFiles.toString());
        final HippyMap ret = new HippyMap();
        int paramSize = uploadFiles.size();
        if (paramSize == 0) {
            ret.pushString("message", "文件路径为空");
            promise.reject(ret);
            return;
        }
        List<UploadFile> uploadFileList = new ArrayList<>();
        String storage = "";
        String place = "";
        for(int i = 0; i < paramSize; i++){
            // Assumes every array element is a HippyMap; any other element type throws a
            // ClassCastException here.
            HippyMap map = (HippyMap) uploadFiles.get(i);
            String path = map.getString("path");
            String absolutePath = map.getString("absolute_path");
            if(i == 0){
                storage = map.getString("storage");
                place = map.getString("place");
            }
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(absolutePath)) {
                continue;
            }
            UploadFile uploadFile = new UploadFile(path,absolutePath);
            uploadFileList.add(uploadFile);
        }

        if(uploadFileList.size() == 0){
            ret.pushString("message", "文件路径为空");
            promise.reject(ret);
            return;
        }

        CloudAdapter.INSTANCE.batchUpload(uploadFileList,storage,place,new CloudAdapter.BatchUploadCallback() {
            // Per-file callbacks only log; the promise is settled once, in onBatchComplete.
            @Override
            public void onFileSuccess(String storage) {
                Logger.logWithTag("NetworkModule----" , "batchUpload map onAnyoneSuccess : " + storage);

            }

            @Override
            public void onFileFailure(String message) {
                Logger.logWithTag("NetworkModule----" , "batchUpload map onAnyoneFailure : " + message);

            }

            @Override
            public void onBatchComplete(String uuid, List<UploadFile> successFiles, boolean isCompleteSuccess) {
                final HippyMap ret = new HippyMap();
                ret.pushDouble("progress", 1);
                ret.pushBoolean("success", isCompleteSuccess);
                ret.pushString("error", "");
                ret.pushString("storage", uuid);
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    for (int i=0; i<successFiles.size(); i++) {
                        JSONObject filesObject = new JSONObject();
                        filesObject.put("path", successFiles.get(i).path);
                        filesObject.put("etag", successFiles.get(i).etag);
                        filesObject.put("url", successFiles.get(i).url);
                        array.put(filesObject);
                    }
                    object.put("files", array);
                }catch (JSONException e){
                    Logger.logWithTag("NetworkModule----" , "batchUpload exception " + e);
                }
                ret.pushJSONObject(object);

                Logger.logWithTag("NetworkModule----" , "batchUpload map onComplete : " + ret);

                promise.resolve(ret);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * fetch treats any method other than POST (case-insensitive), including a missing one, as GET.
     * The promise is settled from an OkHttp callback thread, not from this method.
     */
    @HippyMethod(name = "fetch")
    public void fetch(HippyMap map, final Promise promise) {
        Logger.logDebug("mytest fetch start " + map.toString());
        final String path = map.getString("path");
        final String method = map.getString("method");
        String url = map.getString("url");

        HippyMap syncHeaders = map.getMap("headers");
        HippyMap params = map.getMap("params");
        // A body string is parsed as JSON and merged into params, so a POST sends it and a GET
        // turns it into query parameters. A body that is not valid JSON is dropped after its stack
        // trace is printed.
        String jsonBody = map.getString("body");
        if (!TextUtils.isEmpty(jsonBody)) {
            if (params == null) {
                params = new HippyMap();
            }
            try {
                params.pushJSONObject(new JSONObject(jsonBody));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a full http URL is used as given; otherwise the address is built from path and the
        // back server setting, and any url value is replaced.
        if (StringUtils.isHttpUrl(url)) {
            Logger.logWithTag("NetworkModule", "url: " + url);
        } else {
            Logger.logWithTag("NetworkModule", "path: " + path);
            url = StringUtils.joinPath(path, SettingsManager.INSTANCE.getBackServer());
        }
        Logger.logWithTag("NetworkModule", url);
        final Request.Builder builder = new Request.Builder();
        if ("POST".equalsIgnoreCase(method)) {
            // Looks up the exact key "Content-Type"; a header with different casing is not found
            // and the request falls back to the form content type.
            String mimeType = syncHeaders != null ? (String) syncHeaders.get("Content-Type") : null;


            // An empty or missing params map gives an empty body; otherwise params are serialized
            // as a JSON object whatever the content type.
            String body = "";
            if (params != null && params.size() > 0) {
                body = params.toJSONObject().toString();
            }

            RequestBody requestBody;
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("application/json")) {
                requestBody = RequestBody.create(jsonContentType, body);
            } else {
                requestBody = RequestBody.create(formContentType, body);
            }

            Request request = builder.url(url)
                    .post(requestBody)
                    .build();
            Logger.logWithTag("NetworkModule----" ,"url post: " + url + "\n requestBody :" + requestBody.toString());
            try {
                // Any IOException reported by OkHttp, not just a timeout, is answered with the
                // timeout rejection.
                ApiClient.ApiServiceFactory.getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        Logger.logWithTag("NetworkModule----" ,"onFailure post url ："+ path + "\n" + e.getMessage());
                        rejectTimeout(promise);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        handleResponse(path, response, promise);
                    }
                });
            } catch (Exception e) {
                if (e instanceof IOException) {
                    rejectTimeout(promise);
                }
            }
        } else {
            //拼接参数
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    Object value = params.get(key);
                    String valueStr = value instanceof String ? (String) value : "" + value;
                    if (TextUtils.isEmpty(valueStr)) {
                        continue;
                    }
                    // Checked on every key, so the first added parameter uses "?" unless the URL
                    // already has a query, and every later one uses "&".
                    if (url.indexOf("?") != -1) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    url += key + "=" + valueStr;
                }
            }
            Request request = builder.url(url)
                    .get()
                    .build();
            Logger.logWithTag("NetworkModule----" , "url get: " + url);
            try {
                ApiClient.ApiServiceFactory.getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        Logger.logDebug("mytest onFailure get url "+ path + "\n" + e.getMessage());
                        rejectTimeout(promise);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        handleResponse(path, response, promise);
                    }
                });
            } catch (Exception e) {
                if (e instanceof IOException) {
                    rejectTimeout(promise);
                }
            }
        }
    }

    /**
     * Rejects with the JSON string {"code":"001"} plus a fixed "try again later" message.
     */
    public final void rejectTimeout(Promise promise) {
        JSONObject object = new JSONObject();
        try {
            object.put("code","001");
            object.put("message", "超时了，请稍后再试");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        promise.reject(object.toString());
    }

    /**
     * Resolves only for HTTP 200 with a body, and resolves with the raw text rather than a parsed
     * object. The body must parse as a JSON object; if it does not, the exception path rejects
     * with code 200. A state of 40101 while logged in opens the offline route, but the promise is
     * still resolved. A missing state reads as 0.
     */
    public final void handleResponse(String path, Response response, Promise promise) {
        Logger.logWithTag("NetworkModule----" ,  path + "," + response.toString());
        try {
            int code = response.code();
            if (code == 200 && response.body() != null) {
                // The response body can be read only once, so this text is both parsed and passed
                // on to JavaScript.
                String responseObject = response.body().string();
                JSONObject object = new JSONObject(responseObject);
                int state = object.optInt("state");
                if (state == 40101 && AccountManager.INSTANCE.isLoggedIn()) {
                    RouteDispatcher.INSTANCE.buildPostcard("/offline/offline_activity","").navigation();
                }
                promise.resolve(responseObject);
            } else {
                rejectServerError(promise, code);
            }
        } catch (Exception e) {
            rejectServerError(promise, response.code());
        }
    }

    /**
     * The HTTP status is sent as a string, so 404 gives {"code":"404"} with a fixed server-error
     * message.
     */
    private static void rejectServerError(Promise promise, int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", "" + code);
            object.put("message", "服务器错误");
        } catch (JSONException e) {

        }
        promise.reject(object.toString());
    }

    @HippyMethod(name = "getCookie")
    public void getCookie(Promise promise) {

    }

    @HippyMethod(name = "setCookie")
    public void setCookie(HippyMap paramsMap, Promise promise) {

    }
}
