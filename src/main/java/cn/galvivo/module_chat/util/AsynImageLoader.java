/*
 * Loads local image files into ImageViews off the main thread, with an optional in-memory LRU
 * cache keyed by path. A request checks the cache first. On a miss, one of five pool threads
 * decodes the file at the requested size, rotates it by its EXIF orientation, stores it in the
 * cache and posts it to the view through uiHandler. The cache exists only between createMemCache
 * and clearAndCancelMemCache; without it every request decodes again.
 */
package cn.galvivo.module_chat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.galvivo.utils.ImageUtil;

import app.ui.dialog.IdRes;

import app.AppContext;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum AsynImageLoader {
    INS;

    final int CacheSize = 100;

    private int defaultCacheSize = -1;

    ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Handler() binds to the Looper of the thread that first touches INS, so results reach the UI
     * only if that thread is the main thread.
     */
    Handler uiHandler = new Handler();

    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Sizes the cache to an eighth of the app's memory class, computed once and then kept: a 256
     * MB class gives 1024·1024·256/8 = 33554432 bytes.
     */
    private int defaultCacheSize() {
        if (defaultCacheSize <= 0) {
            Context context = AppContext.INSTANCE.getAppContext();
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            defaultCacheSize = 1024 * 1024 * memClass / 8;
        }
        return defaultCacheSize;
    }

    public void clearAndCancelMemCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
        // Once the field is null, lookups miss and tasks still running skip their cache put.
        mMemoryCache = null;
    }

    public void createMemCache() {
        createMemCache(-1);
    }

    public void createMemCache(int maxBytes) {
        // Zero or negative selects the default; the limit counts bytes because sizeOf reports each
        // bitmap's byte count.
        if (maxBytes <= 0) {
            maxBytes = defaultCacheSize();
        }
        mMemoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public void displayImage(final String path, ImageView view) {
        if (view == null) return;
        // Measured sizes are 0 before the first layout, and the zeros are passed to the decoder
        // unchanged.
        displayImage(path, view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void displayImage(final String path, ImageView view, final int width, final int height) {
        final String fixPath;
        if (TextUtils.isEmpty(path)) return;

        fixPath = path;
        if (view == null) return;

        if (mMemoryCache != null) {
            Bitmap bitmap = mMemoryCache.get(fixPath);
            // A recycled bitmap counts as a miss and the file is decoded again.
            if (bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                return;
            }
        }

        // The task holds the view only softly; if the reference has been cleared by the time
        // decoding finishes, the bitmap is cached but not shown.
        SoftReference<ImageView> viewRef = new SoftReference<>(view);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) return;
                if (!new File(path).exists()) return;
                final Bitmap rotated;
                try {
                    Bitmap bitmap = ImageUtil.INS.decodeFile(path, width, height);
                    if (bitmap == null) return;
                    Matrix matrix = new Matrix();
                    // Orientation defaults to 1 when absent, and any value other than the three
                    // rotations, mirrored ones included, leaves the matrix as identity; a 400x300
                    // bitmap tagged ROTATE_90 comes out 300x400.
                    switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.setRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.setRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.setRotate(270);
                            break;
                    }

                    rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (rotated == null) return;
                } catch (Exception e) {
                    // A failed decode or EXIF read drops the request silently, and the view keeps
                    // what it already showed.
                    return;
                }
                if (mMemoryCache != null) {
                    // The rotated bitmap is what gets cached, so later cache hits need no EXIF
                    // read.
                    mMemoryCache.put(fixPath, rotated);
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = viewRef.get();
                        if (view == null) return;
                        // Stops a recycled view from showing a stale image: the bitmap is applied
                        // only when the view has no path tag or the tag matches this path. An
                        // untagged view reads as empty text, so it is not
                        // skipped.
                        String tag = view.getTag(IdRes.tagImagePath) == null ? "" : view.getTag(IdRes.tagImagePath) + "";
                        if (!TextUtils.isEmpty(tag) && !tag.equals(path)) return;
                        view.setImageBitmap(rotated);

                    }
                });
            }
        });

    }
}
