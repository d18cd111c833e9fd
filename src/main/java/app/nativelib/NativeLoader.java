package app.nativelib;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeLoader {
    public static AtomicBoolean loading = new AtomicBoolean(false);

    public static void loadLibrary(String name) {
        // Skipped while another load is in progress
        if (loading.compareAndSet(false, true)) {
            System.loadLibrary(name);
            loading.set(false);
        }
    }
}
