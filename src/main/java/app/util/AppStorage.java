package app.util;

import android.content.Context;

import java.io.File;

import base.AppContext;

public class AppStorage {
    public static String dir = "";

    static {
        Context context = AppContext.instance.getContext();
        File filesDir = context.getExternalFilesDir("ColorvGroup");
        // dir stays "" when external storage is unavailable. Otherwise it ends with "/", ready for
        // file names to be appended.
        if (filesDir != null) {
            dir = filesDir.getAbsolutePath() + "/";
        }
    }
}
