/*
 * Bridge handler that relays the page's message, unparsed, to a listener as a page event and
 * returns an acknowledgement.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueHandler extends BridgeActionHandler {
    public StringValueListener listener;

    public StringValueHandler(StringValueListener listener) {
        this.listener = listener;
    }
    /**
     * The callback runs on every path, and the reply carries "ret": true even when no listener is
     * set.
     */
    @Override
    public void handler(String data, OnBridgeCallback onBridgeCallback) {
        JSONObject dataJson = new JSONObject();
        try {
            if (listener != null) {
                listener.notifyPageEvent(data);
            }
            dataJson.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onBridgeCallback.onCallBack(dataJson.toString());
    }

    public interface StringValueListener {
        void notifyPageEvent(String value);
    }
}
