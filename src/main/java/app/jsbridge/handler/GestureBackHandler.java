/*
 * Reads a boolean "enable" flag from the JSON bridge data, hands it to the listener, and answers
 * the caller with {"ret":true}. The reply is sent synchronously once the listener returns.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class GestureBackHandler extends BridgeActionHandler {
    public interface GestureBackListener {
        void setGestureBackEnable(boolean enable);
    }

    public GestureBackListener listener;

    public GestureBackHandler(GestureBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If data is not a valid JSON object, the exception skips both the listener and the
            // ret field, so the caller receives the empty object {}.
            JSONObject dataObject = new JSONObject(data);
            if (listener != null) {
                // optBoolean gives false when "enable" is missing or not boolean-like, so an
                // absent flag disables the gesture.
                listener.setGestureBackEnable(dataObject.optBoolean("enable"));
            }
            jsonObject.put("ret", true);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        callback.onCallBack(jsonObject.toString());
    }
}
