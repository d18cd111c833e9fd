/*
 * Reports the listener's status number as "status" and never reads the page's data. A null
 * listener or a JSON failure still answers, with {}.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationStatusHandler extends BridgeActionHandler {
    public interface Listener {
        int getLocationStatus();
    }

    /**
     * This field is public and not final, so its owner can replace or clear it; each call reads it
     * fresh.
     */
    public Listener listener;

    public GetLocationStatusHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers {"status":value} from the listener.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                jsonObject.put("status", listener.getLocationStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
