/*
 * Parses data as a JSON route and passes it to the listener, whose boolean result becomes "ret".
 * With no listener, "ret" is false and nothing opens.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenNativePageHandler extends BridgeActionHandler {
    public interface Listener {
        boolean handleJsCallback(JSONObject route);
    }

    public Listener listener;

    public OpenNativePageHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hands the page's route to the listener, which opens the native page. The callback always fires: {"ret":...} on success, or {} when data is not valid JSON.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject(data);
            // The listener is called only after data parses, so a malformed route never reaches
            // it.
            jsonObject.put("ret", listener != null && listener.handleJsCallback(dataObject));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        callback.onCallBack(jsonObject.toString());
    }
}
