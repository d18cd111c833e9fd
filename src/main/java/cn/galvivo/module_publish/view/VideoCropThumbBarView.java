/*
 * Shows a row of video frame thumbnails with two dimming masks marking the selected time range.
 * setVideoParams reads the reader, rotation and duration, splits the duration evenly over
 * thumbCount slots and starts extraction on a single-thread executor. The worker seeks and decodes
 * one frame per slot, stores it in thumbBitmaps by index and, after each slot, posts
 * bindThumbBitmaps to the handler. Extraction stops as soon as cancelled is set or videoReader no
 * longer matches the captured reader. onLayout splits the width into equal slots and places the
 * masks by mapping cursor times onto the width; the cursor setters move only their own mask.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.media.model.VideoFrame2;
import cn.galvivo.utils.ImageUtil;
import cn.galvivo.renderer.VideoReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCropThumbBarView extends ViewGroup {
    public VideoReader videoReader;
    public float leftBorderTime = 0F; // 视频左边界时间
    public float rightBorderTime = 10F; // 视频右边界时间
    public float leftCursorTime = 0F; // 左侧截点时间
    public float rightCursorTime = 10F; // 右侧截点时间
    /**
     * setVideoParams sets this to duration divided by thumbCount.
     */
    public float durationPerThumb = 2F; // 每个缩略图显示时间，方便插值
    public int thumbCount = 6; // 缩略图个数

    public ArrayList<ImageView> thumbViews = new ArrayList<>();
    /**
     * Keyed by slot index; written on the worker thread and read by bindThumbBitmaps on the
     * handler's thread. A slot without a frame binds null.
     */
    public HashMap<Integer, Bitmap> thumbBitmaps = new HashMap<>();

    public ExecutorService executor;
    /**
     * Checked before each extraction step; once true, extraction stops and startThumbExtraction
     * returns at once.
     */
    public boolean cancelled = false;

    public VideoFrame2 videoParams;
    public int rotation = 0;

    public int maskColor ;
    public View leftMask;
    public View rightMask;

    // 在主线程刷新缩略图
    public Handler handler = new Handler();

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VideoCropThumbBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initThumbViews();
    }

    /**
     * 初始化所有缩略图视图和遮罩
     */
    public final void initThumbViews() {
        Context context = getContext();
        thumbViews.clear();
        // Thumbnails are added before the masks, so the masks are drawn over them.
        for (int i = 0; i < thumbCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv);
            thumbViews.add(iv);
        }
        leftMask = new View(context);
        addView(leftMask);
        rightMask = new View(context);
        addView(rightMask);
    }

    public float getDuration() {
        // Requires setVideoParams to have run, since videoParams is null until then.
        return videoParams.x;
    }
    public float getLeftBorderTime() {
        return leftBorderTime;
    }

    public float getLeftCursorTime() {
        return leftCursorTime;
    }

    public float getRightBorderTime() {
        return rightBorderTime;
    }

    public float getRightCursorTime() {
        return rightCursorTime;
    }

    /**
     * 从第i个开始依次提取缩略图
     */
    public final void extractThumbsFrom(final int i) {
        extractThumbsFrom(i, videoReader);
    }

    private void extractThumbsFrom(final int i, final VideoReader reader) {
        // A reader swapped in by a later setVideoParams ends this chain at its next step.
        if (cancelled || videoReader != reader) return;

        // 递归实现，有限步内必然结束
        if (i >= thumbCount) return;

        // Example: 12 s over 6 thumbs gives 2 s each, so slot 3 seeks to 6 s.
        float pts = i * durationPerThumb; // 设置起始时间帧
        if (reader != null) {
            Bitmap bmp = null;
            try {
                if (!cancelled && videoReader == reader) reader.seekToCloset(pts);

                if (!cancelled && videoReader == reader) {
                    float minSide = Math.min(reader.getVideoWidth(), reader.getVideoHeight());
                    // Example: a 1920x1080 video gives scale about 0.296, making the short side
                    // 320 px.
                    float scale = 320f / minSide;
                    bmp = reader.nextFrameScale(scale, scale);
                }
            } catch (Exception e) {
                // A failed decode leaves the slot empty and the chain goes on to the next slot.
                e.printStackTrace();
            }
            if (!cancelled && bmp != null && videoReader == reader) {
                Bitmap scaledBmp = ImageUtil.INS.getScaleImage(bmp, 1f, rotation);
                // The rotation step may return a new bitmap; only then is the decoded one
                // recycled.
                if (scaledBmp != bmp) { // 回收掉用不到的那个
                    bmp.recycle();
                }

                if (scaledBmp != null) {
                    thumbBitmaps.put(i, scaledBmp);
                }
            }
        }

        if (!cancelled && reader != null && videoReader == reader) {
            // 所有显示都通过主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bindThumbBitmaps();
                }
            });
        }

        // Recursion depth is at most thumbCount, one frame per level.
        extractThumbsFrom(i + 1, reader);
    }

    /**
     * 绑定缩略图信息
     */
    public final void bindThumbBitmaps() {
        for (int i = 0; i < thumbViews.size(); i++) {
            Bitmap bitmap = thumbBitmaps.get(i);
            ImageView iv = thumbViews.get(i);
            iv.setImageBitmap(bitmap);
        }
    }


    /**
     * 开始提取缩略图
     */
    public final void startThumbExtraction() {
        if (cancelled) return;
        if (executor == null || executor.isShutdown()) {
            // A fresh executor is needed because each run ends with shutdown().
            executor = Executors.newSingleThreadExecutor();
        }

        // Captured so both tasks compare against this reader rather than any later one.
        final VideoReader reader = videoReader;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                extractThumbsFrom(0, reader);
            }
        });

        // Queued on the same single thread, so it runs only after every slot has been processed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoReader == reader) {
                    videoReader = null; // 销毁，帮助触发垃圾回收
                }
            }
        });

        // Shutdown still runs both queued tasks but accepts no new ones.
        executor.shutdown();
    }

    /**
     * 布局缩略图、遮罩视图
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getWidth();
        int h = getHeight();
        // Example: width 600 and 6 thumbs give 100 px each; integer division can leave a few
        // pixels on the right uncovered.
        int unit = thumbViews.isEmpty() ? 0 : w / thumbViews.size(); // 每个缩略图平分到的宽度
        for (int i = 0; i < thumbViews.size(); i++) {
            ImageView iv = thumbViews.get(i);
            int left = i * unit;
            int right = (i + 1) * unit;
            iv.layout(left, 0, right, h);
        }

        // 时长无效时默认为10
        float videoDuration = !(rightBorderTime >= 0.5) ? 10F : rightBorderTime;
        // Example: width 600, duration 12, left cursor 3, left border 0 gives a 150 px left mask.
        int leftMaskWidth = (int) ((leftCursorTime - leftBorderTime) * w / videoDuration);
        int rightMaskLeft = (int) ((rightCursorTime - leftBorderTime) * w / videoDuration);
        leftMask.layout(0, 0, leftMaskWidth, h);
        rightMask.layout(rightMaskLeft, 0, w, h);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every child is measured with the parent's own specs; onLayout then sets their real
        // bounds.
        leftMask.measure(widthMeasureSpec, heightMeasureSpec);
        rightMask.measure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < thumbViews.size(); i++) {
            ImageView iv = thumbViews.get(i);
            iv.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setDurationPerThumb(float durationPerThumb) {
        this.durationPerThumb = durationPerThumb;
    }

    public void setLeftCursorTime(float time) {
        this.leftCursorTime = time;
        int w = getWidth();
        int h = getHeight();
        // 时长无效时默认为10
        float videoDuration = !(rightBorderTime >= 0.5) ? 10F : rightBorderTime;
        int leftMaskWidth = (int) ((leftCursorTime - leftBorderTime) * w / videoDuration);
        // The mask is laid out directly, without requestLayout, so the drag moves it immediately.
        leftMask.layout(0, 0, leftMaskWidth, h);
    }

    public void setLeftCursorTimeByPercent(float percent) {
        // Example: percent 0.25 of a 12 s duration with left border 0 gives 3 s.
        float time = leftBorderTime + rightBorderTime * percent;
        setLeftCursorTime(time);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        leftMask.setBackgroundColor(maskColor);
        rightMask.setBackgroundColor(maskColor);
    }

    public void setRightCursorTime(float time) {
        this.rightCursorTime = time;
        int w = getWidth();
        int h = getHeight();
        // 时长无效时默认为10
        float videoDuration = !(rightBorderTime >= 0.5) ? 10F : rightBorderTime;
        int rightMaskLeft = (int) ((rightCursorTime - leftBorderTime) * w / videoDuration);
        rightMask.layout(rightMaskLeft, 0, w, h);
    }

    public void setRightCursorTimeByPercent(float percent) {
        float time = leftBorderTime + rightBorderTime * percent;
        setRightCursorTime(time);
    }


    /**
     * 设置缩略图个数
     */
    public void setThumbCount(int count) {
        // Views are rebuilt only when the count changes.
        if (this.thumbCount != count) {
            this.thumbCount = count;
            // 移除视图，重新初始化，重新布局
            removeAllViews();
            initThumbViews();
            requestLayout();
        }
    }

    public void setVideoParams(VideoFrame2 params) {
        videoParams = params;
        videoReader = params.reader;
        // The rotation passed to the scaling step comes from params.index, and the duration from
        // params.x.
        rotation = params.index;
        rightBorderTime = params.x;
        // A zero duration or count skips extraction, so durationPerThumb is never divided by zero.
        if (rightBorderTime != 0 && thumbCount != 0) {
            setDurationPerThumb(rightBorderTime / thumbCount);
            startThumbExtraction();
        }
        requestLayout();
    }
}
