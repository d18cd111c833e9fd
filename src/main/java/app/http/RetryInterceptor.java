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
     * Not used by intercept; retries are counted per request, so one interceptor shared across
     * requests allows maxRetries retries for each request.
     */
    public int retryCount = 0;

    public RetryInterceptor(int retries) {
        this.maxRetries = retries;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int retries = 0;
        while (!response.isSuccessful()) {
            int i = retries;
            if (i >= this.maxRetries) {
                break;
            }
            retries = i + 1;
            // The previous response must be closed before proceeding again, or its connection
            // stays held.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
