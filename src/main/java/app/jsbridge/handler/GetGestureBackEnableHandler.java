/*
 * Answers the page's query from a listener set at construction and never reads the data argument.
 * The callback always fires, with {} when the listener is null or JSON fails, so the page never
 * waits without an answer.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGestureBackEnableHandler extends BridgeActionHandler {
    public interface Listener {
        boolean getGestureBackEnable();
    }

    /**
     * This field is public and not final, so its owner can swap or clear it later; each call reads
     * whatever is set at that moment.
     */
    public Listener listener;

    public GetGestureBackEnableHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers {"enable":value} from the listener.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                jsonObject.put("enable", listener.getGestureBackEnable());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
