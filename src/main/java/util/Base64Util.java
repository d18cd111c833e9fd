/*
 * Strips an optional data-URI header, decodes the Base64 and writes the bytes to a file, creating
 * its folders.
 */
package util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 content (as the script pages send files) written out as files.
 */
public final class Base64Util {
    private Base64Util() {
    }

    /**
     * Decodes content into the file at path, replacing it; parent dirs are made. A data-URI prefix
     * ("data:image/png;base64,") is skipped.
     */
    public static void decodeToFile(String content, String path) throws IOException {
        int comma = content.indexOf(',');
        // For "data:image/png;base64,AAAA" the comma sits at 21, which leaves "AAAA"; plain Base64
        // has no comma and stays whole.
        if (content.startsWith("data:") && comma >= 0) {
            content = content.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(content, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Malformed text surfaces as the method's one declared exception type.
            throw new IOException("bad base64 content", e);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, and the stream closes even if the write
        // fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
