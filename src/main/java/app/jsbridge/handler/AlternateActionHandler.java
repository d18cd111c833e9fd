/*
 * Ignores the incoming data, notifies the listener given at construction if one is set, and always
 * answers the caller with {"ret":true}. The reply is sent on the calling thread right after the
 * listener returns.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AlternateActionHandler extends BridgeActionHandler {
    public interface AlternateActionListener {
        void onAlternateTriggered();
    }

    /**
     * Public and mutable, and handler reads it on every call, so replacing or nulling it takes
     * effect for the next bridge call.
     */
    public AlternateActionListener listener;

    public AlternateActionHandler(AlternateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                listener.onAlternateTriggered();
            }
            jsonObject.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
