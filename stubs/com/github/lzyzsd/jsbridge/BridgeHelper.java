// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge; not served): handlers kept by name, calls to the page recorded.
package com.github.lzyzsd.jsbridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge between native code and one page: the handlers the page may call, by name, and the
 * calls native code made to the page.
 */
public class BridgeHelper {

    /**
     * One call from native code to a handler of the page.
     */
    public static class PageCall {
        public final String handlerName;
        public final String data;
        /** receives the page's answer; null when the caller wants none */
        public final CallBackFunction callback;

        public PageCall(String handlerName, String data, CallBackFunction callback) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
        }
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final List<PageCall> pageCalls = new ArrayList<>();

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

    public synchronized void callHandler(String handlerName, String data, CallBackFunction callback) {
        pageCalls.add(new PageCall(handlerName, data, callback));
    }

    /**
     * Every call made to the page, in order.
     */
    public synchronized List<PageCall> getPageCalls() {
        return new ArrayList<>(pageCalls);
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
