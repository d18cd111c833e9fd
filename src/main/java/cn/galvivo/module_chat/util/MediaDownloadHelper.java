/*
 * Downloads a file into a folder through DownloadHelper, then asks the system media scanner to
 * index it, and reports the final path or an error message through DownloadCallback. A file
 * already present at the target is not downloaded again. The scanner connection lives in one
 * static field shared by all calls. scanMedia creates and connects it, and its completion callback
 * disconnects and clears it.
 */
package cn.galvivo.module_chat.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.AppContext;
import app.util.StringUtils;
import app.download.DownloadHelper;

import java.io.File;

public class MediaDownloadHelper {

    /**
     * Non-null while a scan connection is held; set to null again in onScanCompleted.
     */
    public static MediaScannerConnection scanner = null;

    public static MediaScannerConnection getScanner() {
        return scanner;
    }

    public static MediaScannerConnection setScanner(MediaScannerConnection scanner) {
        MediaDownloadHelper.scanner = scanner;
        return scanner;
    }

    public interface DownloadCallback {
        void onSuccess(String path);
        void onFailure(String msg);
    }

    /**
     * Each empty argument fails at once with its own message and starts no download; a null
     * callback is accepted on every path.
     */
    public static void download(final String srcUrl, final String desFolder, final String desFileName, final DownloadCallback callback) {
        if (StringUtils.isEmpty(srcUrl)) {
            if (callback != null) {
                callback.onFailure("srcUrl is invalid");
            }
            return;
        }

        if (StringUtils.isEmpty(desFolder)) {
            if (callback != null) {
                callback.onFailure("desFolder is invalid");
            }
            return;
        }

        if (StringUtils.isEmpty(desFileName)) {
            if (callback != null) {
                callback.onFailure("desFileName is invalid");
            }
            return;
        }

        File desFile = new File(desFolder, desFileName);
        // An existing file counts as success: it is rescanned and reported without contacting
        // srcUrl.
        if (desFile.exists()) {
            String desPath = desFile.getAbsolutePath();
            scanMedia(desPath);
            if (callback != null) {
                callback.onSuccess(desPath);
            }
            return;
        }

        DownloadHelper.getInstance().downloadFile(srcUrl, desFolder, desFileName, new DownloadHelper.DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long sum) {
            }

            @Override
            public void onSuccess(String path) {
                scanMedia(path);
                if (callback != null) {
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 刷新媒体库，更新该图片的信息
     */
    public static void scanMedia(final String path) {
        // A connection is created only while the field is null; once it is set, further calls
        // start nothing until onScanCompleted clears it.
        if (scanner == null) {
            scanner = new MediaScannerConnection(AppContext.INSTANCE.getAppContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // scanFile can only run once the connection is up, so the path is passed from
                    // here. The null MIME type leaves the type to the scanner.
                    getScanner().scanFile(path, null);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Disconnecting and clearing the field lets the next scanMedia call build a
                    // fresh connection.
                    getScanner().disconnect();
                    setScanner(null);
                }
            });
            scanner.connect();
        }
    }
}
