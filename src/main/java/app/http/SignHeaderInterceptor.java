/*
 * OkHttp interceptor that adds a device token header and a signature header to every outgoing
 * request. buildHeaders reads the token from AccountManager, and signPayload signs a timestamp
 * built from TimestampHolder using the "udid" field inside that token.
 */
package app.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import app.download.TimestampHolder;
import app.security.SignProvider;

public class SignHeaderInterceptor implements Interceptor {
    public Map<String, String> buildHeaders() {
        String deviceInfo = AccountManager.INSTANCE.getUtk();
        HashMap headerMap = new HashMap();
        headerMap.put("utk", deviceInfo);
        headerMap.put("sign", signPayload(deviceInfo));
        return headerMap;
    }

    /**
     * Builds {"ts": value}, where value is the larger of the milliseconds since TimestampHolder's
     * start time and its end time: with now 10000, start 4000 and end 5000, ts is max(6000, 5000)
     * = 6000. If deviceInfo is not JSON or has no "udid", the JSONException is swallowed and "" is
     * returned.
     */
    public final String signPayload(String deviceInfo) {
        String sign = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ts", Math.max(System.currentTimeMillis() - TimestampHolder.INSTANCE.getStartTime(), TimestampHolder.INSTANCE.getEndTime()));
            sign = SignProvider.getInstance().sign(json.toString(), new JSONObject(deviceInfo).getString("udid"));
        } catch (JSONException e) {
        }
        return sign;
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // Any exception while building or adding headers is only printed, and the request still
        // proceeds with whatever headers were added before it.
        try {
            Map<String, String> headers = buildHeaders();
            // HashMap iteration order is unspecified, so the order of the two headers is not
            // fixed.
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                requestBuilder.addHeader(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chain.proceed(requestBuilder.build());
    }
}
