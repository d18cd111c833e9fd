/*
 * Runs thumbnail work on a cached thread pool, either at once through submit or parked under an
 * int index by schedule and started later by runPending. ThumbnailTask fills a MediaInfo through
 * MediaInfoHelper.fillVideoInfo and reports its index to a callback. pendingTasks is a plain
 * HashMap.
 */
package app.media;

import app.util.StringUtils;
import cn.galvivo.module_publish.model.bean.MediaInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {

    public Map<Integer, Runnable> pendingTasks = new HashMap<>();
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static class ThumbnailTask implements Runnable {

        public MediaInfo info;
        public int index;
        public ThumbnailCallback listener;

        public ThumbnailTask(MediaInfo info, int index, ThumbnailCallback listener) {
            this.info = info;
            this.index = index;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Returns early without calling the listener when the info already has a thumbnail
            // path and a positive duration.
            if (info != null && StringUtils.isNotBlankString(info.imagePath) && info.duration > 0) {
                return;
            }
            MediaInfoHelper.fillVideoInfo(info, true);
            if (listener != null) {
                // The callback runs on the executor's worker thread.
                listener.onComplete(index);
            }
        }
    }

    public void runPending(final int index) {
        Runnable runnable = pendingTasks.get(index);
        if (runnable != null) {
            executor.execute(runnable);
            // Removing the task after handing it over means a parked task runs at most once.
            pendingTasks.remove(index);
        }
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    public void schedule(int index, Runnable runnable) {
        // Scheduling again under the same index replaces the task that was parked there.
        pendingTasks.put(index, runnable);
    }

    public interface ThumbnailCallback {
        void onComplete(int i);
    }
}
