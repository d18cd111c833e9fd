/*
 * Bridge handler that parses the page's JSON message for a hidden flag, passes it to the listener,
 * and answers through the callback.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarHiddenHandler extends BridgeActionHandler {
    public StatusBarHiddenListener listener;

    public StatusBarHiddenHandler(StatusBarHiddenListener listener) {
        this.listener = listener;
    }
    /**
     * A missing "hidden" key reads as false. If data is not valid JSON, the listener is not
     * called, the error is logged, and the reply is {} without "ret".
     */
    @Override
    public void handler(String data, OnBridgeCallback onBridgeCallback) {
        JSONObject dataJson = new JSONObject();
        try {
            JSONObject paramJson = new JSONObject(data);
            boolean hidden = paramJson.optBoolean("hidden");
            if (listener != null) {
                listener.setStatusBarHidden(hidden);
            }
            dataJson.put("ret", true);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        onBridgeCallback.onCallBack(dataJson.toString());
    }

    public interface StatusBarHiddenListener {
        void setStatusBarHidden(boolean hidden);
    }
}
