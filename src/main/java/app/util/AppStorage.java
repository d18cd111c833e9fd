/*
 * Computes once, on first use of the class, the path of an app-specific external directory with a
 * trailing slash; dir stays "" when that directory is unavailable.
 */
package app.util;

import android.content.Context;

import java.io.File;

import app.AppContext;

public class AppStorage {
    public static String dir = "";

    static {
        Context context = AppContext.INSTANCE.getAppContext();
        File filesDir = context.getExternalFilesDir("ColorvGroup");
        if (filesDir != null) {
            dir = filesDir.getAbsolutePath() + "/";
        }
    }
}
