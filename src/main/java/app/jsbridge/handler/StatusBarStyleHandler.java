/*
 * Bridge handler that reads an integer style from the page's JSON message, hands it to the
 * listener and acknowledges over the callback.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarStyleHandler extends BridgeActionHandler {
    public StatusBarStyleListener listener;

    public StatusBarStyleHandler(StatusBarStyleListener listener) {
        this.listener = listener;
    }
    /**
     * A missing or non-numeric "style" gives 0 through optInt. Malformed JSON skips the listener
     * and is logged, but the callback still runs with {}.
     */
    @Override
    public void handler(String data, OnBridgeCallback onBridgeCallback) {
        JSONObject dataJson = new JSONObject();
        try {
            JSONObject paramJson = new JSONObject(data);
            int style = paramJson.optInt("style");
            if (listener != null) {
                listener.setStatusBarStyle(style);
            }
            dataJson.put("ret", true);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        onBridgeCallback.onCallBack(dataJson.toString());
    }

    public interface StatusBarStyleListener {
        void setStatusBarStyle(int style);
    }
}
