/*
 * Downloads a URL into a file under a given directory through one shared OkHttp client, and
 * reports start, progress and outcome to an optional listener. Every downloadFile overload calls
 * request, which builds the final URL and headers and enqueues the call asynchronously. OkHttp's
 * callback thread then runs saveResponse, which rejects some status codes, resolves and checks the
 * target path, streams the body to disk and asks the media scanner to index the file. Every
 * listener callback except onStart is posted to the main thread through mainHandler. getInstance
 * creates one shared helper on first use, and its constructor builds the client and handler once.
 */
package app.download;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import cn.galvivo.download.interceptor.HttpLoggingInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import common.HttpsUtils;
import app.util.StringUtils;

import app.AppContext;
import app.http.RetryInterceptor;
import app.http.SignHeaderInterceptor;
import app.util.Logger;

/**
 * 下载文件
 */
public class DownloadHelper {

    public static DownloadHelper instance;
    public static final byte[] lock = new byte[0];
    public Handler mainHandler;
    public OkHttpClient client;
    /**
     * Interceptors run in the order they are added, so logging sees each request before the retry
     * and signing interceptors handle it; each timeout is 60 seconds.
     */
    public DownloadHelper() {
        mainHandler = new Handler(Looper.getMainLooper());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OKhttpDownloadHelper");
        RetryInterceptor retryInterceptor = new RetryInterceptor(2);
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpLoggingInterceptor.setLogLevel(Level.INFO);
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(retryInterceptor);
        builder.addInterceptor(new SignHeaderInterceptor());
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        HttpsUtils.SslParams sslSocketFactory = HttpsUtils.getSslParams();
        builder.sslSocketFactory(sslSocketFactory.socketFactory, sslSocketFactory.trustManager);
        builder.hostnameVerifier(HttpsUtils.hostnameVerifier);
        this.client = builder.build();
    }

    /**
     * The first null check skips locking once the helper exists; the second check inside the lock
     * stops two racing callers from each creating a helper.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * onStart runs on the thread that called request, and the other callbacks are posted to the
     * main thread; when request is called on the main thread, onStart therefore runs before any of
     * them.
     */
    public interface DownloadListener2 {
        void onStart();

        void onSuccess(String path);

        void onProgress(long currentLength, long totalLength);

        void onFailure(String errorInfo);
    }

    /**
     * 下载文件
     */
    public void downloadFile(String urlStr,String dir,String fileName,DownloadListener2 listener){
        request(urlStr,dir,fileName, null,null,listener);
    }
    /**
     * Passes no file name, params or headers, so saveResponse derives the name from the response
     * URL.
     */
    public void downloadFile(String url,String dir,DownloadListener2 listener){
        downloadFile(url,dir,null,null,listener);
    }

    /**
     * 下载文件 (包含参数与请求头)
     */
    public void downloadFile(String url,String dir,Map<String,String> params,Map<String,String>headers,DownloadListener2 listener){
        request(url,dir,null,params,headers,listener);
    }

    /**
     * 下载文件 (不包含参数与请求头)且无下载回调
     */
    public void downloadFile(String url,String dir,String fileName){
        // With no listener, progress and every failure go unreported.
        request(url,dir,fileName,null,null,null);
    }

    /**
     * Returns after enqueueing, without waiting for the download; an empty URL fails at once
     * through the listener, with no call made.
     */
    public void request(String urlStr, final String dir, final String fileName, Map<String,String>params, Map<String,String>headers, final DownloadListener2 listener){
        String originUrl;
        if(!TextUtils.isEmpty(urlStr)){
            // Every space is removed, not encoded, so "a b.png" becomes "ab.png".
            originUrl =urlStr.replace(" ","");
        }else{
            if(listener!=null){
                listener.onFailure("无效的链接： url is empty");
            }
            return;
        }

        if(params!=null){
            for(String key :params.keySet()){
                String value=params.get(key);
                if(TextUtils.isEmpty(value))continue;
                if(originUrl.indexOf("?")==-1){
                    originUrl = originUrl+ "?";
                }else{
                    originUrl = originUrl+ "&";
                }
                originUrl= originUrl+key+"="+value;
            }
        }

        Request.Builder requestBuilder=new Request.Builder();
        requestBuilder.url(originUrl);
        // The Base64 text of the final URL becomes the request tag.
        String md5 = Base64.encodeToString(originUrl.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        requestBuilder.tag(md5);

        if(headers!=null){
            for(String key:headers.keySet()){
                requestBuilder.addHeader(key,headers.get(key));
            }
        }

        // A transport failure is reported to the listener on the main thread.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if(listener!=null){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e.getLocalizedMessage());
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                saveResponse(response,dir,fileName,listener);
            }
        });
        // Runs after enqueue, so the call may already be in progress when onStart fires.
        if(listener!=null){
            listener.onStart();
        }
    }

    /**
     * Takes a fileName that may be empty, and a listener that may be null; it writes the body over
     * any existing file at the target path.
     */
    public final void saveResponse(final Response response,final String dir, String fileName, final DownloadListener2 listener){
        final int code=response.code();
        // Only 401, 403, 404 and 5xx count as failures; other codes, including other 4xx, fall
        // through and their body is saved.
        final boolean isFailure=(code==401 || code==403 || code==404 || code>=500);
        if(isFailure){
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.onFailure("Http response code is "+code);
                    }
                }
            });
            return;
        }

        // The name comes from the URL of the final request, which is the redirected URL if
        // redirects were followed.
        if(TextUtils.isEmpty(fileName)){
            fileName= HttpsUtils.getFileNameFromUrl(response.request().url().toString());
            Logger.logWithTag("OKhttpDownloadHelper","fileName: "+fileName);
        }

        final File file = new File(dir,fileName);
        // Rejects names that resolve outside dir, such as "../x", before any directory or file is
        // created.
        if (!isInsideDir(dir, file)) {
            final String invalidName = fileName;
            if(listener!=null){
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure("Invalid file name: "+invalidName);
                    }
                });
            }
            return;
        }
        final File parentFile = file.getParentFile();
        // Missing parent directories are created; a failure here shows up later, when the output
        // stream cannot be opened.
        if (parentFile != null && !parentFile.exists()) parentFile.mkdirs();
        long total = 0;
        long sum = 0;
        InputStream is = null;
        byte[] buf = new byte[8192];
        FileOutputStream fos = null;
        try {
            ResponseBody body = response.body();
            if(body==null){
                if(listener!=null){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure("Http response body is null");
                        }
                    });
                }
                return;
            }
            // OkHttp reports -1 when the length is unknown, and that -1 is passed on to onProgress
            // as totalLength.
            total =response.body().contentLength();

            is = body.byteStream();
            fos = new FileOutputStream(file);

            // Each 8192-byte chunk is written and then posts one progress update; the running sum
            // is copied into finals so that each posted runnable keeps the value for its own
            // chunk.
            for ( int len=is.read(buf);len!=-1;len=is.read(buf)) {
                fos.write(buf, 0, len);
                if(listener!=null){
                    sum += len;
                    final long finalSum = sum;
                    final long finalTotal = total;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(finalSum, finalTotal);
                        }
                    });
                }
            }

            // Runs only after the whole body has been written without an IOException.
            MediaScannerConnection.scanFile(AppContext.INSTANCE.getAppContext(), new String[]{file.getAbsolutePath()}, null, null);

            if(listener!=null){
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(file.getAbsolutePath());
                    }
                });
            }
            fos.flush();
        } catch (final IOException e) {
            if(listener!=null){
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e.getLocalizedMessage());
                    }
                });
            }
        } finally {
            // Also runs on the early return for a null body, while both streams are still null.
            StringUtils.closeQuietly(is);
            StringUtils.closeQuietly(fos);
        }
    }

    /**
     * Posts to the main looper's queue, so runnables run later, in the order they were posted.
     */
    public void runOnMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; with dir "/d", the name
     * "../x" gives "/x", which lacks the prefix "/d/", so it returns false; a null dir is treated
     * as the working directory, and an IOException also gives false.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            File baseDir = dir == null ? new File(".") : new File(dir, "");
            String base = baseDir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
