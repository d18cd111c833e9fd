/*
 * getSslParams builds a TLS socket factory backed by the platform's default trust store and
 * returns it together with its trust manager, the pair an OkHttp client builder takes.
 * hostnameVerifier exposes OkHttp's standard verifier. getFileNameFromUrl is a separate string
 * helper.
 */
package common;

import android.net.Uri;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings for the download client: the platform's trusted certificates and the standard
 * host name check.
 */
public class HttpsUtils {
    public static final HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;

    public static class SslParams {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslParams getSslParams() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // When there are several, the last X509TrustManager found is the one kept.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            SslParams params = new SslParams();
            params.socketFactory = context.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            // Any failure to look up or initialise becomes unchecked, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    // The last path segment of the URL, without its query.
    public static String getFileNameFromUrl(String url) {
        // For a path /dir/app.apk with the query v=2 this gives app.apk; a URL with no path
        // segments gives null.
        return Uri.parse(url).getLastPathSegment();
    }
}
