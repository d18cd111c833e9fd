// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

/**
 * Receives the page's answer to a callHandler call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
