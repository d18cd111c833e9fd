/*
 * Runs a parameterless action for the bridge. It ignores the data, calls the listener if one is
 * set, and always replies {"ret":true} on the calling thread.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NoArgActionHandler extends BridgeActionHandler {
    public interface NoArgActionListener {
        void onTriggered();
    }

    /**
     * Public and read on each call, so swapping it after construction changes which action later
     * calls trigger.
     */
    public NoArgActionListener listener;

    public NoArgActionHandler(NoArgActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (listener != null) {
                listener.onTriggered();
            }
            jsonObject.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
