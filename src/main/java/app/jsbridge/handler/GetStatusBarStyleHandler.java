/*
 * Reports the listener's style number as "style" and ignores the page's data. A null listener or a
 * JSON failure still answers, with {}.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusBarStyleHandler extends BridgeActionHandler {
    public interface Listener {
        int getStatusBarStyle();
    }

    /**
     * This field is public and not final, so its owner can replace or clear it; each call reads it
     * fresh.
     */
    public Listener listener;

    public GetStatusBarStyleHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers {"style":value} from the listener.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                jsonObject.put("style", listener.getStatusBarStyle());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
