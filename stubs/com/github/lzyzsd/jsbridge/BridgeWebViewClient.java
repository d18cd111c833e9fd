// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * The web view client of a BridgeWebView; it knows the view's bridge.
 */
public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeHelper bridgeHelper;

    public BridgeWebViewClient(BridgeHelper bridgeHelper) {
        this.bridgeHelper = bridgeHelper;
    }

    public BridgeHelper getBridgeHelper() {
        return bridgeHelper;
    }
}
