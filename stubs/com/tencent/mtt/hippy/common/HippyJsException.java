// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.common;

/**
 * An error thrown by script code, with the script's stack.
 */
public class HippyJsException extends RuntimeException {
    private final String stack;

    public HippyJsException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
