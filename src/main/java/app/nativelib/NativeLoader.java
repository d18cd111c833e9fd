/*
 * Loads a native library by name under a class-wide lock, with a public flag that is true while
 * the load call runs.
 */
package app.nativelib;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeLoader {
    public static AtomicBoolean loading = new AtomicBoolean(false);

    public static void loadLibrary(String name) {
        // Waits while another load is in progress
        synchronized (NativeLoader.class) {
            loading.set(true);
            try {
                System.loadLibrary(name);
            } finally {
                loading.set(false);
            }
        }
    }
}
