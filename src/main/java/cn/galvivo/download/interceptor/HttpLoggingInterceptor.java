/*
 * Sits in an OkHttp chain. At NONE it only passes the request on. At BODY it logs the outgoing
 * request, times the call, then logs the status, final URL, headers and a capped peek at the
 * response body, and returns the response it received.
 */
package cn.galvivo.download.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and response (line, headers and, at BODY, the request body and the first
 * bytes of the response body) to a java.util.logging logger named by the tag.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {NONE, BODY}

    private static final long MAX_BODY = 4096;
    private final Logger logger;
    /**
     * volatile, so a setLevel call made on another thread takes effect on the next intercept call.
     */
    private volatile Level level = Level.NONE;
    private java.util.logging.Level logLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogLevel(java.util.logging.Level logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        out.append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is written into a scratch buffer and logged as UTF-8 text.
            request.body().writeTo(buffer);
            out.append(buffer.readUtf8()).append('\n');
        }
        logger.log(logLevel, out.toString());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000;
        // response.request() is the request that produced this response, after any redirects.
        // peekBody copies at most MAX_BODY (4096) bytes without consuming the body, so the caller
        // can still read all of it.
        logger.log(logLevel, "<-- " + response.code() + ' ' + response.request().url() + " (" + tookMs + "ms)\n"
                + response.headers() + response.peekBody(MAX_BODY).string());
        return response;
    }
}
