/*
 * Resolves the app's storage directories once, in the static initializer that runs the first time
 * the class is used, and creates them on disk. Persistent folders sit under the files dir and the
 * video work folders sit under the cache dir, which the system may clear. The first load also
 * writes the app icon as a JPEG when that file is missing.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

import java.io.File;

import app.AppContext;

/**
 * The app's directories, each ending in a separator. rootDir and the others are absolute, under
 * the app's files and cache dirs, and made when this class loads; usersDir is relative to rootDir
 * (it is also the key prefix of uploads).
 */
public final class StoragePaths {
    public static final String rootDir;
    public static final String cacheDir;
    public static final String usersDir = "users/";
    public static final String evvivoDir;
    public static final String cameraDir;
    public static final String imageDir;
    public static final String shortFilmDir;
    public static final String logDir;
    public static final String tmpVideoDir;
    public static final String transVideoDir;

    static {
        // AppContext must already hold the application context before any field of this class is
        // read, because the initializer uses it at once.
        Context context = AppContext.INSTANCE.getAppContext();
        rootDir = appendSeparator(context.getFilesDir().getAbsolutePath());
        cacheDir = appendSeparator(context.getCacheDir().getAbsolutePath());
        evvivoDir = make(rootDir + "evvivo/");
        cameraDir = make(rootDir + "camera/");
        imageDir = make(rootDir + "images/");
        shortFilmDir = make(rootDir + "short_film/");
        logDir = make(rootDir + "log/");
        make(rootDir + usersDir);
        // The icon is decoded and written only while the file is absent; later loads skip both
        // steps.
        if (!new File(rootDir + "inner/logo.jpg").exists()) {
            ImageUtils.save(ImageUtils.drawable2Bitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())), rootDir + "inner/logo.jpg", Bitmap.CompressFormat.JPEG);
        }
        tmpVideoDir = make(cacheDir + "tmp_video/");
        transVideoDir = make(cacheDir + "trans_video/");
    }

    private StoragePaths() {
    }

    public static String appendSeparator(String path) {
        // null and paths that already end in a slash come back unchanged, so a second call adds no
        // second separator.
        if (path == null || path.endsWith("/")) {
            return path;
        }
        return path + "/";
    }

    private static String make(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
