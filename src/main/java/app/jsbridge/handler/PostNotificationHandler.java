/*
 * Parses data as JSON and hands the whole object to the listener. "ret" is true whenever parsing
 * succeeds, even when no listener is set and nothing is passed on, so it confirms only that the
 * data was valid JSON.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationHandler extends BridgeActionHandler {
    public interface Listener {
        void dispatchJsonResult(JSONObject notification);
    }

    public Listener listener;

    public PostNotificationHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hands the page's notification to the listener, which passes it on to the open pages. The callback always fires: {"ret":...} on success, or {} when data is not valid JSON.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject(data);
            if (listener != null) {
                // The listener receives the parsed object itself, the same instance built here.
                listener.dispatchJsonResult(dataObject);
            }
            jsonObject.put("ret", true);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        callback.onCallBack(jsonObject.toString());
    }
}
