// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * An X5 web view with a JS bridge: handlers that the page calls by name, and calls to the page's
 * handlers. The page-side script is not here: a caller plays the page through dispatchFromPage.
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
     * Calls the page's handler of that name; with no page-side script here, no handler answers.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
    }

    public boolean dispatchFromPage(String handlerName, String data, OnBridgeCallback answer) {
        return bridgeHelper.dispatchFromPage(handlerName, data, answer);
    }
}
