/*
 * Bridge handler that forwards the page's raw message string to a listener and replies over the
 * bridge callback with a JSON acknowledgement.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HorizonScrollerAreaHandler extends BridgeActionHandler {
    public HorizonScrollerAreaListener listener;

    public HorizonScrollerAreaHandler(HorizonScrollerAreaListener listener) {
        this.listener = listener;
    }

    /**
     * Passes data through without parsing it, and skips a null listener. The callback always
     * fires: the reply is {"ret":true}, or {} if the put throws.
     */
    @Override
    public void handler(String data, OnBridgeCallback onBridgeCallback) {
        JSONObject dataJson = new JSONObject();
        try {
            if (listener != null) {
                listener.setWebHorizonScrollerAreaHandler(data);
            }
            dataJson.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onBridgeCallback.onCallBack(dataJson.toString());
    }

    public interface HorizonScrollerAreaListener {
        void setWebHorizonScrollerAreaHandler(String message);
    }
}
