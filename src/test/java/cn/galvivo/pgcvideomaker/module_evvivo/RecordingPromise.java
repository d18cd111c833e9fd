/*
 * Collects every resolve and reject value in two lists guarded by the object's lock. A test thread
 * can therefore poll isSettled while a module answers from another thread, then read the last
 * value of each. Repeated calls are all kept, but only the latest is returned. A promise that has
 * both resolved and rejected reports settled and exposes both.
 */
package cn.galvivo.pgcvideomaker.module_evvivo;

import com.tencent.mtt.hippy.modules.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * A Promise that keeps what it was given, so a test playing the script side can read what a
 * native module answered.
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
}
