// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, calls to the page recorded.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * An X5 web view with a JS bridge: handlers that the page calls by name, and calls to the page's
 * handlers. The page-side script is not here: a caller plays the page through dispatchFromPage
 * and reads what was sent to it through getPageCalls.
 */
public class BridgeWebView extends WebView {
    private final BridgeHelper bridgeHelper = new BridgeHelper();

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(createWebViewClient());
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(createWebViewClient());
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(createWebViewClient());
    }

    /**
     * The client set on the view at construction; subclasses return their own.
     */
    protected BridgeWebViewClient createWebViewClient() {
        return new BridgeWebViewClient(bridgeHelper);
    }

    public BridgeHelper getBridgeHelper() {
        return bridgeHelper;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        bridgeHelper.registerHandler(handlerName, handler);
    }

    /**
     * Calls the page's handler of that name; the page's answer goes to the callback.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        bridgeHelper.callHandler(handlerName, data, callback);
    }

    public List<BridgeHelper.PageCall> getPageCalls() {
        return bridgeHelper.getPageCalls();
    }

    public boolean dispatchFromPage(String handlerName, String data, OnBridgeCallback answer) {
        return bridgeHelper.dispatchFromPage(handlerName, data, answer);
    }
}
