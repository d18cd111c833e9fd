// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, no page-side script.
package com.github.lzyzsd.jsbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between native code and one page: the handlers the page may call, by name.
 */
public class BridgeHelper {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public synchronized void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    public synchronized BridgeHandler getHandler(String handlerName) {
        return handlers.get(handlerName);
    }

    /**
     * Plays the page's part: calls the handler registered under that name with the data; its
     * answer goes to the given callback. Returns false (and calls nothing) when no handler has
     * that name.
     */
    public boolean dispatchFromPage(String handlerName, String data, OnBridgeCallback answer) {
        BridgeHandler handler = getHandler(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, answer);
        return true;
    }
}
