/*
 * Uncaught-exception handler that logs the crash and restarts the application, except for
 * finalizer watchdog timeouts, which it ignores.
 */
package app.init;

import cn.galvivo.pgcvideomaker.MyApplication;

import java.util.concurrent.TimeoutException;

import app.util.DebugFlags;
import app.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.printDebug("-------------------------> crash: " + throwable.getMessage());
        if (DebugFlags.enabled) {
            throwable.printStackTrace();
        }
        // A TimeoutException on the FinalizerWatchdogDaemon thread returns here without calling
        // exitAndRestart.
        if (thread.getName().equals("FinalizerWatchdogDaemon")
            && throwable instanceof TimeoutException) {
            return;
        }
        MyApplication.sInstance.exitAndRestart();
    }
}
