/*
 * Lays out a row of thumbCount image views showing evenly spaced video frames, with two mask views
 * covering the parts before the left cursor and after the right cursor. setVideoParams takes the
 * duration and frame grabber, spreads the thumbs across the duration and starts extraction on a
 * single background thread. loadThumb fills the shared thumbBitmaps map one frame at a time and
 * posts view refreshes to the handler. Cursor times map to pixels in proportion to
 * rightBorderTime. saveThumbFile writes one stored frame as a JPEG, and release stops extraction
 * and recycles the frames; loadThumb and release lock thumbBitmaps.
 */
package com.example.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import media.VideoFrameGrabber;

import com.example.module_publish.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.StoragePaths;
import params.VideoInfo;

public class VideoCropThumbBarView extends ViewGroup {

    public ExecutorService executor;
    public VideoFrameGrabber extractor;
    public View leftCursorView;
    public View rightCursorView;
    public VideoInfo videoParams;
    public float leftBorderTime = 0.0F;
    public float rightBorderTime = 10.0F;
    public float leftCursorTime = 0.0F;
    public float rightCursorTime = 10.0F;
    public float durationPerThumb = 2.0F;
    public int thumbCount = 6;
    public ArrayList<ImageView> thumbViews = new ArrayList();
    public HashMap<Integer, Bitmap> thumbBitmaps = new HashMap();
    /**
     * Volatile so the worker thread sees release() as soon as it is set.
     */
    public volatile boolean released = false;
    public int scaleSize = 0;
    /**
     * Bound to the looper of the thread that constructs the view, which receives the thumbnail
     * refreshes posted by loadThumb.
     */
    public Handler handler = new Handler();

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    // Grabs the frame for this thumb, then continues with the next one.
    public final void loadThumb(int number) {
        // Handles one frame per call, then recurses to the next until thumbCount is reached or the
        // view is released; e.g. 6 thumbs over 12 time units place thumb 3 at 6.
        if (!this.released && number < this.thumbCount) {
            float time = (float) number * this.durationPerThumb;
            Bitmap bitmap = null;
            if (!this.released && this.extractor != null) {
                try {
                    // The checks are repeated because release() or the extractor-clearing task can
                    // take effect between steps.
                    if (!this.released && this.extractor != null) {
                        this.extractor.seekTo(time);
                    }

                    if (!this.released && this.extractor != null) {
                        // The scale factor passed to getFrame is 320 divided by the shorter video
                        // side.
                        float scale = 320.0F / (float) Math.min(this.extractor.getVideoWidth(), this.extractor.getVideoHeight());
                        bitmap = this.extractor.getFrame(scale, scale);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!this.released && bitmap != null) {
                    Bitmap scaledBitmap = ImageUtil.INS.getScaleImage(bitmap, 1.0F, this.scaleSize);
                    // The unscaled frame is recycled only when ImageUtil returned a different
                    // bitmap, so the stored one is never recycled here.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }

                    if (scaledBitmap != null) {
                        synchronized (this.thumbBitmaps) {
                            this.thumbBitmaps.put(number, scaledBitmap);
                        }
                    }
                }
            }

            if (!this.released && this.extractor != null) {
                // A refresh is posted after each frame so thumbnails appear one by one.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoCropThumbBarView.this.updateThumbViews();
                    }
                });
            }

            this.loadThumb(number + 1);
        }
    }

    public String saveThumbFile(int orientation) {
        int i = 0;
        Bitmap bitmap = null;

        // First thumb after the left cursor, falling back to the first thumb.
        for (int count = this.thumbCount; i < count; ++i) {
            // The test is strictly greater, so with leftCursorTime 3 and 2 units per thumb, thumb
            // 2 (at 4) is chosen; a thumb not yet loaded leaves bitmap null and triggers the
            // fallback.
            if ((float) i * this.durationPerThumb > this.leftCursorTime) {
                bitmap = this.thumbBitmaps.get(i);
                break;
            }
        }

        if (bitmap == null) {
            bitmap = this.thumbBitmaps.get(0);
        }

        if (bitmap != null) {
            File file = new File(StoragePaths.thumbDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            String fileName = StoragePaths.thumbDir + System.currentTimeMillis() + ".jpg";
            Bitmap outputBitmap = bitmap;
            // Rotates a new copy so the stored thumbnail is left unchanged.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) orientation);
                outputBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Returns the path on success, otherwise null.
            return ImageUtil.INS.saveBitmapToFile(outputBitmap, fileName, 80) ? fileName : null;
        } else {
            return null;
        }
    }

    public void release() {
        // The flag is set before recycling so the worker stops adding bitmaps.
        this.released = true;
        synchronized (this.thumbBitmaps) {
            for (Map.Entry<Integer, Bitmap> entry : this.thumbBitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            this.thumbBitmaps.clear();
        }
    }

    public float getDuration() {
        return this.videoParams.duration;
    }

    public float getLeftBorderTime() {
        return this.leftBorderTime;
    }

    public float getLeftCursorTime() {
        return this.leftCursorTime;
    }

    public float getRightBorderTime() {
        return this.rightBorderTime;
    }

    public float getRightCursorTime() {
        return this.rightCursorTime;
    }

    public final void updateThumbViews() {
        for (int i = 0; i < this.thumbViews.size(); ++i) {
            // An index with no frame yet passes null, which clears that view's image.
            Bitmap thumbnail = this.thumbBitmaps.get(i);
            this.thumbViews.get(i).setImageBitmap(thumbnail);
        }

    }

    public final void initViews() {
        Context context = this.getContext();
        this.thumbViews.clear();

        for (int i = 0; i < this.thumbCount; ++i) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbs are added before the cursor views so the masks draw on top of them.
            this.addView(view);
            this.thumbViews.add(view);
        }

        this.leftCursorView = new View(context);
        this.addView(this.leftCursorView);
        this.rightCursorView = new View(context);
        this.addView(this.rightCursorView);
    }

    public final void startExtraction() {
        if (!this.released) {
            // A new executor is needed after the first call because each call shuts its executor
            // down.
            if (this.executor == null || this.executor.isShutdown()) {
                this.executor = Executors.newSingleThreadExecutor();
            }

            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    VideoCropThumbBarView.this.loadThumb(0);
                }
            });
            // Runs only after loadThumb(0) has finished, since the executor has one thread;
            // dropping the extractor stops any later loading.
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (VideoCropThumbBarView.this.extractor != null) {
                        VideoCropThumbBarView.this.extractor = null;
                    }

                }
            });
            // Shutdown still lets both queued tasks run.
            this.executor.shutdown();
        }
    }

    @Override
    public void onLayout(boolean b, int i, int i1, int i2, int i3) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Integer division can leave a few unused pixels at the right end.
        int childWidth = width / this.thumbViews.size();

        int right;
        for (right = 0; right < this.thumbViews.size(); ++right) {
            View child = this.thumbViews.get(right);
            child.layout(childWidth * right, 0, childWidth * (right + 1), height);
        }

        float allDuration = this.rightBorderTime;
        // Durations below 0.5 fall back to 10 to avoid dividing by zero or near zero; e.g. width
        // 600, duration 12 and leftCursorTime 3 put the left mask edge at 150.
        float duration = allDuration >= 0.5F ? allDuration : 10.0F;
        right = (int) ((float) width * (this.rightCursorTime - this.leftBorderTime) / duration);
        int left = (int) ((float) width * (this.leftCursorTime - this.leftBorderTime) / duration);
        this.leftCursorView.layout(0, 0, left, height);
        this.rightCursorView.layout(right, 0, width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.leftCursorView.measure(widthMeasureSpec, heightMeasureSpec);
        this.rightCursorView.measure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < this.thumbViews.size(); ++i) {
            View view = this.thumbViews.get(i);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setDurationPerThumb(float durationPerThumb) {
        this.durationPerThumb = durationPerThumb;
    }

    /**
     * Lays out the mask directly with the same formula as onLayout, without requesting a new
     * layout pass.
     */
    public void setLeftCursorTime(float leftCursorTime) {
        this.leftCursorTime = leftCursorTime;
        int width = this.getWidth();
        int height = this.getHeight();
        float allDuration = this.rightBorderTime;
        float finalDuration = allDuration >= 0.5F ? allDuration : 10.0F;
        int left = (int) ((float) width * (leftCursorTime - this.leftBorderTime) / finalDuration);
        this.leftCursorView.layout(0, 0, left, height);
    }

    public void setLeftCursorTimeByPercent(float leftPercent) {
        // The percent is of the whole duration; e.g. 0.25 of 12 gives 3 when leftBorderTime is 0.
        this.setLeftCursorTime(this.leftBorderTime + this.rightBorderTime * leftPercent);
    }

    public void setMaskColor(int color) {
        this.leftCursorView.setBackgroundColor(color);
        this.rightCursorView.setBackgroundColor(color);
    }

    public void setRightCursorTime(float rightCursorTime) {
        this.rightCursorTime = rightCursorTime;
        int width = this.getWidth();
        int height = this.getHeight();
        float allDuration = this.rightBorderTime;
        float duration = allDuration >= 0.5F ? allDuration : 10.0F;
        int left = (int) ((float) width * (rightCursorTime - this.leftBorderTime) / duration);
        this.rightCursorView.layout(left, 0, width, height);
    }

    public void setRightCursorTimeByPercent(float rightPercent) {
        this.setRightCursorTime(this.leftBorderTime + this.rightBorderTime * rightPercent);
    }

    /**
     * durationPerThumb is computed only in setVideoParams, so the thumb count should be set before
     * the video parameters.
     */
    public void setThumbCount(int count) {
        if (this.thumbCount != count) {
            this.thumbCount = count;
            this.removeAllViews();
            this.initViews();
            this.requestLayout();
        }
    }

    public void setVideoParams(VideoInfo params) {
        this.videoParams = params;
        this.extractor = params.frameGrabber;
        this.scaleSize = params.scaleSize;
        this.rightBorderTime = params.duration;
        // Extraction starts only when both the duration and the thumb count are non-zero;
        // durationPerThumb is recomputed as duration divided by thumb count.
        if (this.rightBorderTime != 0.0F && this.thumbCount != 0) {
            this.setDurationPerThumb(this.rightBorderTime / (float) this.thumbCount);
            this.startExtraction();
        }

        this.requestLayout();
    }
}
