/*
 * Stores a single Serializable object per file using Java object streams, creating parent
 * directories on write.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectStore {
    /**
     * An empty path, or one with no parent, does nothing, and existing directories are left as
     * they are.
     */
    public static void ensureParentDir(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
    }

    public static Object readObjectFile(String path) {
        try {
            // Any failure, including a missing file or an unknown class, is logged and returns
            // null, so null also stands for a stored null.
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
            Object retVal = ois.readObject();
            ois.close();
            return retVal;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static boolean writeObjectFile(Serializable object, String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        ensureParentDir(file);
        File f = new File(file);
        // The old file is removed before writing, so a failed write returns false with the
        // previous content already gone.
        if (f.exists()) {
            f.delete();
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(object);
            oos.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
