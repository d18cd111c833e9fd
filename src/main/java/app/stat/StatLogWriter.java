/*
 * A background writer thread appends analytics records to stat.log in the app's files directory,
 * one Base64-encoded JSON record per line. Producers call enqueue, which appends to the pending
 * Vector and wakes the thread through queueLock. run drains records in arrival order, counts them,
 * and asks StatManager to flush once the count passes the cache limit. rotateLogFile, reached
 * through that flush, closes the stream and renames stat.log to stat.log.<millis> for StatUploader
 * to pick up. The write step and the rotation both lock on this writer, so a rename cannot
 * interleave with a single write.
 */
package app.stat;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

import app.util.Logger;
import app.AppContext;

public class StatLogWriter extends Thread {
    /**
     * Records waiting to be written, in FIFO order. Vector's own synchronization covers the add
     * from producers and the get/remove from this thread.
     */
    public Vector<JSONObject> pending = new Vector<>();
    /**
     * Used only as the wait/notify monitor between enqueue and run. It is separate from the lock
     * on this writer that guards the stream.
     */
    public Object queueLock = new Object();
    /**
     * Opened lazily by writeLine and set back to null on rotation, so the next write opens a fresh
     * stat.log.
     */
    public FileOutputStream logStream = null;
    /**
     * Records written since the last rotation. rotateLogFile resets it to 0.
     */
    public int writtenCount = 0;

    public void rotateLogFile() {
        File filesDir = AppContext.INSTANCE.getAppContext().getFilesDir();
        File file = new File(filesDir, "stat.log");
        // The millisecond suffix becomes the third dot-separated part, which
        // StatUploader.findOldestLogFile uses to choose the oldest rotated file.
        File newFile = new File(filesDir, "stat.log." + System.currentTimeMillis());
        // Holding this lock keeps the stream from being closed and renamed while run is inside its
        // locked write step.
        synchronized (this) {
            if (logStream != null) {
                try {
                    logStream.flush();
                    logStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                logStream = null;
            }
            if (file.exists()) {
                file.renameTo(newFile);
            }
            writtenCount = 0;
        }
    }

    /**
     * StatUploader.buildPayload decodes each line with the same Base64 flag, so the two must stay
     * in step.
     */
    public final String encodeRecord(JSONObject element) {
        return Base64.encodeToString(element.toString().getBytes(), 2);
    }

    /**
     * Callers must hold the lock on this writer, as run does, because rotateLogFile can null the
     * stream. On an I/O error the record is logged and dropped.
     */
    public final void writeLine(String text) {
        if (text != null) {
            try {
                if (logStream == null) {
                    logStream = AppContext.INSTANCE.getAppContext().openFileOutput("stat.log", 32768);
                }
                logStream.write((text + "\n").getBytes());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void enqueue(JSONObject element) {
        if (element != null) {
            // The element is added before the notify, so the woken thread finds it when it
            // rechecks the queue.
            pending.add(element);
            synchronized (queueLock) {
                queueLock.notify();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            if (pending.size() > 0) {
                // The head is read but only removed after it is written, so records reach the file
                // in enqueue order.
                String encoded = encodeRecord(pending.get(0));
                synchronized (this) {
                    writeLine(encoded);
                    writtenCount++;
                }
                pending.remove(0);
                // Example with maxCacheCount 10: the 11th write makes writtenCount 11 and triggers
                // flush. If consent is given, flush rotates the file and resets the count to 0. If
                // not, every later write asks again.
                if (writtenCount > StatManager.getMaxCacheCount()) {
                    StatManager.flush();
                }
            } else {
                // When the queue is empty, buffered bytes are flushed to disk before the thread
                // sleeps.
                synchronized (this) {
                    if (logStream != null) {
                        try {
                            logStream.flush();
                        } catch (IOException e) {
                            Logger.logException(e);
                        }
                    }
                }
                try {
                    synchronized (queueLock) {
                        // The thread sleeps until enqueue calls notify on queueLock.
                        queueLock.wait();
                    }
                } catch (InterruptedException e2) {
                    Logger.logException(e2);
                }
            }
        }
    }
}
