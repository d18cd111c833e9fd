/*
 * Saves a video from the web page into DCIM/Camera on shared storage, the same folder images use.
 * The JSON payload's type ("base64" or "url") and content are read only after the storage
 * permission is granted. saveVideo guesses the extension from the content, names the file by a
 * hash of the content, and decodes or downloads it on an AsyncTask. On the main thread it then
 * asks the media scanner to index a successful file and replies {"ret":true|false}. Bad JSON,
 * empty fields and denial produce no reply.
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
import app.util.HashUtil;
import app.util.Logger;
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

public class SaveVideoHandler implements BridgeHandler {

    /**
     * A JSONException is printed and the callback is left unanswered.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            requestPermissionAndSaveVideo(object, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * params and callback are captured by the anonymous callback, so the save reads them only
     * after the user answers.
     */
    public final void requestPermissionAndSaveVideo(JSONObject params, OnBridgeCallback callback) {
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean("STORAGE",
                AppContext.INSTANCE.getAppContext().getString(StringRes.permissionTitle),
                AppContext.INSTANCE.getAppContext().getString(StringRes.permissionMessage)));
        PermissionHelper.INSTANCE.request(AppContext.INSTANCE.getAppContext(), list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                // Missing keys yield empty strings, which saveVideo rejects.
                String type = params.optString("type");
                String content = params.optString("content");
                saveVideo(type, content, callback);
            }

            @Override
            public void onDenied(@NonNull List<String> permanentlyDenied, @NonNull List<String> denied) {
                // Which permission is inspected depends on the platform: READ_MEDIA_IMAGES from
                // TIRAMISU on, READ_EXTERNAL_STORAGE before. The bridge callback is never answered
                // on denial.
                String storage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    storage = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    storage = Manifest.permission.READ_EXTERNAL_STORAGE;
                }

                // Permanent denial is checked first and gets the first toast; plain denial gets
                // the second.
                if (permanentlyDenied.contains(storage)) {
                    ToastUtils2.showDelayed("\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u5b58\u50a8\u6743\u9650");
                } else if (denied.contains(storage)) {
                    ToastUtils2.showDelayed("\u8bf7\u6388\u4e88\u6743\u9650");
                }
            }
        });
    }

    /**
     * Only computes the path and starts the task; the reply comes from onPostExecute.
     */
    public void saveVideo(final String type, final String content, final OnBridgeCallback callback) {
        // An empty type or content returns without replying to the callback.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content))
            return;

        final String extension = getVideoExtension(content);
        String fileName = HashUtil.stringMd5(content) + extension;
        // Public DCIM plus "/Camera/", so images and videos share one folder and the file name
        // appends directly.
        String dirPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                .concat("/Camera").concat("/");
        final String videoPath = dirPath.concat(fileName);

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... strings) {
                boolean ret = false;

                // The match is exact and case-sensitive; any other type reports false.
                switch (type) {
                    case "base64":
                        try {
                            Base64Util.decodeToFile(content, videoPath);
                            ret = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "url":
                        // Blocks this worker thread until the download and write finish.
                        ret = SaveVideoHandler.downloadVideo(content, videoPath);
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
                        MediaScannerConnection.scanFile(AppContext.INSTANCE.getAppContext(), new String[]{new File(videoPath).getAbsolutePath()}, null, null);
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", ret);
                    if (callback != null) {
                        callback.onCallBack(jsonObject.toString());
                    }
                } catch (Exception e) {
                    // Scan or reply exceptions are printed and swallowed.
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }

    // 获取视频格式后缀
    public final String getVideoExtension(String content) {
        String lowerContent = content.toLowerCase();
        if (lowerContent.contains(".mp4")) {
            return ".mp4";
        } else if (lowerContent.contains(".mov")) {
            return ".mov";
        } else if (lowerContent.contains(".flv")) {
            return ".flv";
        } else if (lowerContent.contains(".3gp")) {
            return ".3gp";
        } else {
            return ".mp4"; // 默认使用mp4
        }
    }

    /**
     * Static wrapper with the same result as fetchVideoToFile.
     */
    public static boolean downloadVideo(String url, String path) {
        return fetchVideoToFile(url, path);
    }

    /**
     * Synchronous Call.execute, so it must be called off the main thread. Returns true only for a
     * 2xx response whose non-null body was written.
     */
    public static boolean fetchVideoToFile(String url, String path) {
        boolean result = false;

        Logger.logDebug("SaveVideoHandler downLoadVideo url:" + url + "\n filePath  " + path);

        // A fresh DownloadService proxy is created each time, and the whole content string is used
        // as the url.
        Call<ResponseBody> call = ApiClient.INSTANCE.create(DownloadService.class)
                .download(url);

        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    result = saveVideoStreamToFile(response.body(), path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns FileIOUtils.writeFileFromIS's result for streaming the body into path.
     */
    public static boolean saveVideoStreamToFile(ResponseBody body, String path) {
        return FileIOUtils.writeFileFromIS(path, body.byteStream());
    }

}
