package app.jsbridge.handler;

import com.github.lzyzsd.jsbridge.BridgeHandler;

/**
 * Base of the JS bridge handlers that act through a listener: a subclass parses the page's data
 * in handler and answers through the callback.
 */
public abstract class BridgeActionHandler implements BridgeHandler {
}
