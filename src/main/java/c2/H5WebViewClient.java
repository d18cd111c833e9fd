/*
 * Extends the JS bridge's web view client and passes page-start and load-error events on to a
 * WebViewCallback that is set after construction. Each override calls the superclass first, so the
 * bridge does its own handling before the screen hears of the event.
 */
package c2;

import android.graphics.Bitmap;

import com.github.lzyzsd.jsbridge.BridgeHelper;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The bridge client of a DefaultWebView: tells the screen when a page starts and when it fails.
 */
public class H5WebViewClient extends BridgeWebViewClient {
    public WebViewCallback callback;

    public H5WebViewClient(BridgeHelper bridgeHelper) {
        super(bridgeHelper);
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // callback stays null until setCallback runs; events before that reach only the bridge.
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
            callback.onReceivedError(view);
        }
    }
}
