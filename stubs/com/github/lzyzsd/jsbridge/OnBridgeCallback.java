// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

/**
 * Carries a handler's answer back to the page.
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
