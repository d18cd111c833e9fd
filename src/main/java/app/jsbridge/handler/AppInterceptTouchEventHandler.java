/*
 * Forwards the raw bridge data string to the listener without parsing it, then answers the caller
 * with {"ret":true}, synchronously on the calling thread.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInterceptTouchEventHandler extends BridgeActionHandler {
    public interface AppInterceptTouchEventListener {
        void setAppInterceptTouchEventHandler(String params);
    }

    public AppInterceptTouchEventListener listener;

    public AppInterceptTouchEventHandler(AppInterceptTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                // Passed through untouched, so the listener must cope with null, empty or non-JSON
                // text itself.
                listener.setAppInterceptTouchEventHandler(data);
            }
            jsonObject.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply does not depend on what the listener does with the data.
        callback.onCallBack(jsonObject.toString());
    }
}
