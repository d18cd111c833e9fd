/*
 * Reports the listener's boolean as "hidden" and ignores the page's data. A null listener or a
 * JSON failure still answers, with {}.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusBarHiddenHandler extends BridgeActionHandler {
    public interface Listener {
        boolean getStatusBarHidden();
    }

    /**
     * This field is public and not final, so its owner can replace or clear it; each call reads it
     * fresh.
     */
    public Listener listener;

    public GetStatusBarHiddenHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers {"hidden":value} from the listener.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                jsonObject.put("hidden", listener.getStatusBarHidden());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
