package app.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Re-sends a request whose response is not successful, up to maxRetries times.
 */
public class RetryInterceptor implements Interceptor {
    public int maxRetries;
    /**
     * The counter lives on the instance and is never reset, so one interceptor shared across
     * requests allows maxRetries retries in total, not per request.
     */
    public int retryCount = 0;

    public RetryInterceptor(int retries) {
        this.maxRetries = retries;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        while (!response.isSuccessful()) {
            int i = this.retryCount;
            if (i >= this.maxRetries) {
                break;
            }
            this.retryCount = i + 1;
            // The previous response must be closed before proceeding again, or its connection
            // stays held.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
