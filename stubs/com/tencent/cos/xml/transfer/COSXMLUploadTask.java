// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): one upload, an HTTP PUT of the file to the bucket URL, signed with the app's credentials; progress and result reach the listeners on the HTTP thread.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class COSXMLUploadTask {

    private final CosXmlService service;
    private final PutObjectRequest request;
    private volatile TransferState state = TransferState.WAITING;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    /** An outcome that came before the result listener was set. */
    private Runnable pendingResult;
    private Call call;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        Runnable pending;
        synchronized (this) {
            resultListener = listener;
            pending = pendingResult;
            pendingResult = null;
        }
        if (pending != null) {
            pending.run();
        }
    }

    public TransferState getTaskState() {
        return state;
    }

    public void cancel() {
        Call c;
        synchronized (this) {
            state = TransferState.CANCELED;
            c = call;
        }
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * Always sends the whole file as one PUT, whereas the COS SDK's transfer manager switches to a
     * multipart upload for large files.
     */
    void start() {
        final String url = service.config.bucketUrl(request.bucket) + trimSlash(request.cosPath);
        final File file = new File(request.srcPath);
        Request.Builder builder = new Request.Builder().url(url).put(new FileBody(file));
        for (Map.Entry<String, String> e : request.metaHeaders.entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        try {
            QCloudLifecycleCredentials credentials = service.credentialProvider.getCredentials();
            if (!isEmpty(credentials.getSecretId()) && !isEmpty(credentials.getSecretKey())) {
                builder.header("Authorization", authorization(credentials, "/" + trimSlash(request.cosPath)));
            }
            if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
                builder.header("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
        } catch (QCloudClientException | GeneralSecurityException e) {
            fail(new CosXmlClientException("no credentials", e), null);
            return;
        }
        synchronized (this) {
            if (state == TransferState.CANCELED) {
                return;
            }
            state = TransferState.IN_PROGRESS;
            call = service.client().newCall(builder.build());
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(new CosXmlClientException(e.getMessage(), e), null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                int code = response.code();
                String message = response.message();
                response.close();
                if (response.isSuccessful()) {
                    finish(TransferState.COMPLETED, new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onSuccess(request, new CosXmlResult(code, url));
                        }
                    });
                } else {
                    fail(null, new CosXmlServiceException(code, message));
                }
            }
        });
    }

    private void fail(final CosXmlClientException clientException, final CosXmlServiceException serviceException) {
        finish(TransferState.FAILED, new Runnable() {
            @Override
            public void run() {
                resultListener.onFail(request, clientException, serviceException);
            }
        });
    }

    /** Records the outcome (a cancelled task reports nothing) and tells the result listener, now or once it is set. */
    private void finish(TransferState outcome, Runnable report) {
        synchronized (this) {
            if (state == TransferState.CANCELED) {
                return;
            }
            state = outcome;
            if (resultListener == null) {
                pendingResult = report;
                return;
            }
        }
        report.run();
    }

    /** COS request signature (sha1) over the method and path, with no signed headers or parameters. */
    private static String authorization(QCloudLifecycleCredentials c, String path) throws GeneralSecurityException {
        String keyTime = c.getKeyTime();
        String signKey = hex(hmacSha1(c.getSecretKey(), keyTime));
        String httpString = "put\n" + path + "\n\n\n";
        String stringToSign = "sha1\n" + keyTime + "\n"
                + hex(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
        String signature = hex(hmacSha1(signKey, stringToSign));
        return "q-sign-algorithm=sha1&q-ak=" + c.getSecretId() + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                + "&q-header-list=&q-url-param-list=&q-signature=" + signature;
    }

    private static byte[] hmacSha1(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String trimSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The file's bytes, reporting progress as they are written. */
    private class FileBody extends RequestBody {
        private final File file;

        FileBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                    done += n;
                    CosXmlProgressListener l = progressListener;
                    if (l != null) {
                        l.onProgress(done, total);
                    }
                }
            }
        }
    }
}
