/*
 * Saves audio sent from the web page into the shared public Music directory. The JSON payload
 * names a type ("base64" or "url") and a content string. Storage permission is requested first,
 * and only a grant leads to saveAudio. saveAudio derives the extension and file name from the
 * content, decodes or downloads on an AsyncTask background thread, then on the main thread asks
 * the media scanner to index the file and replies {"ret":true|false}. Malformed JSON, an empty
 * type or content, and a denied permission all end without any reply to the caller.
 */
package app.jsbridge.handler;

import android.Manifest;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.ApiClient;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.Base64Util;
import app.util.Logger;
import app.util.HashUtil;
import util.ToastUtils2;

import api.DownloadService;
import com.blankj.utilcode.util.FileIOUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import res.StringRes;

public class SaveAudioHandler implements BridgeHandler {

    /**
     * Parses data as a JSON object; a parse failure is only printed, so the callback never gets an
     * answer for malformed input.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        Logger.logDebug("saveHandler handler data:" + data);
        try {
            JSONObject object = new JSONObject(data);
            requestPermissionAndSaveAudio(object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-item request for the STORAGE group, titled and explained by the app's
     * permission strings. params and callback are captured by the anonymous callback, so they are
     * read only after the user answers.
     */
    public final void requestPermissionAndSaveAudio(JSONObject params, OnBridgeCallback callback) {
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean("STORAGE",
            AppContext.INSTANCE.getAppContext().getString(StringRes.permissionTitle),
            AppContext.INSTANCE.getAppContext().getString(StringRes.permissionMessage)));
        PermissionHelper.INSTANCE.request(AppContext.INSTANCE.getAppContext(), list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                // optString returns an empty string for a missing key, which saveAudio treats as
                // nothing to do.
                String type = params.optString("type");
                String content = params.optString("content");
                saveAudio(type, content, callback);
            }

            @Override
            public void onDenied(@NonNull List<String> permanentlyDenied, @NonNull List<String> denied) {
                // The permission checked depends on the platform: READ_MEDIA_IMAGES from TIRAMISU
                // on, READ_EXTERNAL_STORAGE before. Either way the bridge callback is never
                // answered on denial.
                String storage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    storage = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    storage = Manifest.permission.READ_EXTERNAL_STORAGE;
                }

                // Permanent denial is tested first, so a permission listed in both gets only the
                // first toast.
                if (permanentlyDenied.contains(storage)) {
                    ToastUtils2.showDelayed("\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u5b58\u50a8\u6743\u9650");
                } else if (denied.contains(storage)) {
                    ToastUtils2.showDelayed("\u8bf7\u6388\u4e88\u5b58\u50a8\u6743\u9650");
                }
            }
        });
    }

    /**
     * Computes the target path and starts the task, then returns before any file is written; the
     * reply comes later from onPostExecute.
     */
    public void saveAudio(final String type, final String content, final OnBridgeCallback callback) {
        // Returns silently, without invoking the callback, when either field is null or empty.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content))
            return;

        // Base64 content that contains none of the listed substrings falls back to ".mp3".
        final String extension = getAudioExtension(content);
        // The file name is HashUtil.stringMd5 of the whole content plus the extension, so it never
        // uses a name taken from a URL.
        String fileName = HashUtil.stringMd5(content) + extension;
        // Files go straight into the public Music directory; no directory is created here.
        String dirPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath();
        final String audioPath = dirPath.concat("/").concat(fileName);

        // The task captures type, content, audioPath and callback; its String parameters are
        // unused and execute passes none.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... strings) {
                boolean ret = false;

                // The String switch is case-sensitive, so "URL" or "Base64" falls to default and
                // reports false.
                switch (type) {
                    case "base64":
                        try {
                            // An IOException from decoding leaves ret false.
                            Base64Util.decodeToFile(content, audioPath);
                            ret = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "url":
                        // Blocks this background thread until both the HTTP download and the file
                        // write finish.
                        ret = SaveAudioHandler.downloadAudio(content, audioPath);
                        break;

                    default:
                        ret = false;
                }
                return ret;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                super.onPostExecute(ret);
                try {
                    if (ret) {
                        MediaScannerConnection.scanFile(AppContext.INSTANCE.getAppContext(), new String[]{new File(audioPath).getAbsolutePath()}, null, null);
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", ret);
                    // A null callback only skips the reply here; the file is still scanned.
                    if (callback != null) {
                        callback.onCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }

    // 获取音频格式后缀
    public final String getAudioExtension(String content) {
        String lowerContent = content.toLowerCase();
        if (lowerContent.contains(".mp3")) {
            return ".mp3";
        } else if (lowerContent.contains(".aac")) {
            return ".aac";
        } else if (lowerContent.contains(".m4a")) {
            return ".m4a";
        } else if (lowerContent.contains(".flac")) {
            return ".flac";
        } else if (lowerContent.contains(".wav")) {
            return ".wav";
        } else {
            return ".mp3"; // 默认使用mp3
        }
    }

    /**
     * Static wrapper that the task calls by class name; it returns exactly what fetchAudioToFile
     * returns.
     */
    public static boolean downloadAudio(String url, String path) {
        return fetchAudioToFile(url, path);
    }

    /**
     * Uses Call.execute, which blocks, so it must run off the main thread. Returns true only for a
     * successful status with a non-null body that FileIOUtils reports as written.
     */
    public static boolean fetchAudioToFile(String url, String path) {
        boolean result = false;

        Logger.logDebug("SaveAudioHandler downLoadAudio url:" + url + "\n filePath  " + path);

        // A DownloadService proxy is created from ApiClient on each call, and the whole content
        // string is passed as the url.
        Call<ResponseBody> call = ApiClient.INSTANCE.create(DownloadService.class)
                .download(url);

        try {
            Response<ResponseBody> response = call.execute();
            // isSuccessful means a 2xx status; any other status, or a thrown IOException, leaves
            // result false.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    result = saveStreamToFile(response.body(), path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Streams the body into path and returns FileIOUtils.writeFileFromIS's boolean as the save
     * result.
     */
    public static boolean saveStreamToFile(ResponseBody body, String path) {
        return FileIOUtils.writeFileFromIS(path, body.byteStream());
    }
}
