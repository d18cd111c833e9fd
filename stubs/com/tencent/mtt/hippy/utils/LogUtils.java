// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
