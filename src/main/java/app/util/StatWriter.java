/*
 * Writes JSON records as text lines to stat.log from its own thread. enqueue appends to a shared
 * queue and wakes the thread through lock. run takes records from the head and writes each with
 * writeRecord. When the queue is empty it flushes the file and waits on lock for the next enqueue.
 */
package app.util;


import com.blankj.utilcode.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Asynchronous writer for lightweight statistics to a log file.
 *
 * <p>Maintains a queue of JSON objects and writes them to a log file from a
 * background {@link Thread}.
 */
public class StatWriter extends Thread {
    /**
     * Counts records passed to writeRecord, including ones whose write failed and was only logged.
     */
    public int writtenCount = 0;
    public Object lock = new Object();

    /**
     * Pending records waiting to be written to disk.
     */
    public Vector<JSONObject> queue = new Vector<>();
    public FileOutputStream logFileStream = null;

    public final void writeRecord(String string) {
        if (string == null) {
            return;
        }
        try {
            // The stream is opened lazily on the first record. FileOutputStream without append
            // mode truncates any existing stat.log, and a write error is logged and the record
            // dropped.
            if (logFileStream == null) {
                FileUtils.createOrExistsDir(StoragePaths.logDir);
                File logFile = new File(StoragePaths.logDir + "stat.log");
                logFileStream = new FileOutputStream(logFile);
            }
            String record = string + System.currentTimeMillis() + ": " + string;
            logFileStream.write((record + "\n").getBytes());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void enqueue(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        queue.add(jsonObject);
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {
        Logger.logWithTag("StatUtil", "writelogthread:" + Thread.currentThread().getId());

        while (true) {
            if (queue.size() > 0) {
                JSONObject json = queue.get(0);
                synchronized (this) {
                    writeRecord(json.toString());
                    writtenCount++;
                }
                // The head is removed only after it has been written, so the single run loop
                // handles records in enqueue order.
                queue.remove(0);
            } else {
                synchronized (this) {
                    if (logFileStream != null) {
                        try {
                            logFileStream.flush();
                        } catch (IOException e) {
                            Logger.logException(e);
                        }
                    }
                }
                try {
                    synchronized (lock) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }
    }
}
