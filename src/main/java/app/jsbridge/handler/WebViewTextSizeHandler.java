/*
 * Bridge handler that takes a text size percentage from the page's JSON message, forwards it to
 * the listener and acknowledges.
 */
package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewTextSizeHandler extends BridgeActionHandler {
    public WebViewTextSizeListener listener;

    public WebViewTextSizeHandler(WebViewTextSizeListener listener) {
        this.listener = listener;
    }
    /**
     * A missing "percent" gives 0, which is passed on as is. Invalid JSON prints the stack trace,
     * skips the listener and replies {}.
     */
    @Override
    public void handler(String data, OnBridgeCallback onBridgeCallback) {
        JSONObject dataJson = new JSONObject();

        try {
            JSONObject paramJson = new JSONObject(data);
            int percent = paramJson.optInt("percent");
            if (listener != null) {
                listener.setWebViewTextSize(percent);
            }
            dataJson.put("ret", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onBridgeCallback.onCallBack(dataJson.toString());
    }

    public interface WebViewTextSizeListener {
        void setWebViewTextSize(int percent);
    }
}
