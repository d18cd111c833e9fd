// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

/**
 * Handles a call that the page makes by name; the answer goes back through the callback.
 */
public interface BridgeHandler {
    void handler(String data, OnBridgeCallback function);
}
