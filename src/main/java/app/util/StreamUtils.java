/*
 * Copies one file's bytes into another through a fixed buffer and lets any IOException reach the
 * caller.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copies that report failures to the caller.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies source over destination, replacing its content; the parent dir must exist. */
    public static void copyFile(File source, File destination) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, closing the
        // output first.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file; each pass writes only the bytes it read, so a
            // short last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
