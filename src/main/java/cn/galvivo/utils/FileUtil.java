/*
 * Static helpers that build paths under the cache and camera dirs of StoragePaths and copy picked
 * content into the cache dir. getFilePath either returns the path of a file URI directly, or
 * resolves a display name through the ContentResolver and streams the content into a cache file of
 * that name.
 */
package cn.galvivo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.Logger;
import app.util.StoragePaths;

/**
 * Files of the chat: downloads of message media, kept in the cache dir under their IM UUID, and
 * files the user picks or shoots.
 */
public final class FileUtil {

    public enum FileType {
        IMG(".jpg");

        final String extension;

        FileType(String extension) {
            this.extension = extension;
        }
    }

    private FileUtil() {
    }

    public static String getCacheFilePath(String fileName) {
        // Joined by plain concatenation, so a separator appears only if cacheDir supplies one.
        return StoragePaths.cacheDir + fileName;
    }

    public static boolean isCacheFileExist(String fileName) {
        return new File(getCacheFilePath(fileName)).exists();
    }

    /** A new, empty file in the camera dir for a capture of the given type. */
    public static File getTempFile(Context context, FileType type) {
        // Only builds the File object, named by the current millisecond; nothing is created on
        // disk here.
        return new File(StoragePaths.cameraDir, "IMG_" + System.currentTimeMillis() + type.extension);
    }

    /**
     * A readable path for a picked document: a file URI's own path, otherwise a copy of the content
     * in the cache dir under its display name (so its extension is kept). Null when it can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name != null) {
            // getName strips any directory part, so a display name like ../x.jpg becomes x.jpg and
            // the copy lands directly in the cache dir.
            name = new File(name).getName();
        }
        // An unusable name falls back to the current millis, which has no extension.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // A cached file of the same name is overwritten by this copy.
        File copy = new File(StoragePaths.cacheDir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
        return copy.getAbsolutePath();
    }
}
