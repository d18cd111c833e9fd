/*
 * Turns a stored media path into a usable one, keeping existing files and URLs and prefixing other
 * paths with the storage root.
 */
package cn.galvivo.pgcvideomaker.module_share;

import java.io.File;

import app.util.StoragePaths;
import app.util.StringUtils;

public class ShareMediaPaths {

    public static String resolveMediaPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        if (new File(path).exists()) {
            return new File(path).getAbsolutePath();
        }
        if (path.startsWith(StoragePaths.rootDir)
                || path.startsWith("http://")
                || path.startsWith("https://")) {
            return path;
        }
        // Joined with no separator added, so a missing "v/a.mp4" becomes rootDir + "v/a.mp4".
        return StoragePaths.rootDir + path;
    }
}
