// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * A Promise that keeps what it was given, so the caller (a test playing the script side) can read
 * what a native module answered.
 */
public class RecordingPromise implements Promise {
    private final List<Object> resolved = new ArrayList<>();
    private final List<Object> rejected = new ArrayList<>();

    @Override
    public synchronized void resolve(Object value) {
        resolved.add(value);
    }

    @Override
    public synchronized void reject(Object error) {
        rejected.add(error);
    }

    public synchronized boolean isResolved() {
        return !resolved.isEmpty();
    }

    public synchronized boolean isRejected() {
        return !rejected.isEmpty();
    }

    /**
     * True once resolve or reject was called.
     */
    public synchronized boolean isSettled() {
        return !resolved.isEmpty() || !rejected.isEmpty();
    }

    /**
     * The value of the last resolve call, or null.
     */
    public synchronized Object getValue() {
        return resolved.isEmpty() ? null : resolved.get(resolved.size() - 1);
    }

    /**
     * The value of the last reject call, or null.
     */
    public synchronized Object getError() {
        return rejected.isEmpty() ? null : rejected.get(rejected.size() - 1);
    }

    /**
     * Every resolve value, in call order.
     */
    public synchronized List<Object> getResolvedValues() {
        return new ArrayList<>(resolved);
    }

    /**
     * Every reject value, in call order.
     */
    public synchronized List<Object> getRejectedValues() {
        return new ArrayList<>(rejected);
    }
}
