/*
 * Lets the user pick a time segment of a video from a horizontal strip of thumbnails overlaid by a
 * RangeSlider. setVideo stores the duration and reader, sets the slider's starting selection and
 * launches extraction on a single background thread, which decodes one frame per thumbnail slot,
 * caches it and posts it to the adapter on the main thread, then closes the reader. The selected
 * segment in milliseconds is the strip's scroll start time plus the slider thumbs' offsets
 * converted through msPerPixel, and it is recomputed and sent to the CutChangeListener on slider
 * changes, strip scrolls and scroll idle. The maximum duration is mapped across the strip width
 * minus 56 dp, and ten thumbnails fill that width.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.util.DensityUtils;
import app.util.Logger;
import app.util.StoragePaths;

import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.utils.ImageUtil;
import cn.galvivo.renderer.VideoReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVVideoEditView extends RelativeLayout implements RangeSlider.OnRangeChangeListener {

    public String tag = SVVideoEditView.class.getSimpleName();

    // how long is max video
    public int maxDuration = 30000;
    public int minDuration = 3000;
    public View cursorView;
    public RangeSlider rangeSlider;
    public TCVideoEditerAdapter adapter;
    public RecyclerView recyclerView;
    public Context context;

    public float startTime = 0.0f;

    public VideoReader videoReader;
    public ExecutorService executor;

    /**
     * Milliseconds per pixel of the slider: maxDuration over viewWidth, for example 30000 ms over
     * 300 px gives 100; msPerPixel holds the same value.
     */
    public float mPerPixelTime;
    public float viewWidth;

    public float leftRatio = 1.0f;
    public float rightRatio = 1.0f;
    public int videoRotation;

    public long videoDuration;
    public long segmentDuration;

    @Override
    public void onRangeChanged(int index, float left, float right) {
        // Slider pixel positions become millisecond offsets; at 100 ms/px a left thumb at 20 px
        // gives 2000 ms.
        leftOffset = (int) (left * msPerPixel);
        rightOffset = (int) (right * msPerPixel);
        updateSegmentRange();
    }

    @Override
    public void onThumbPressed(int index) {
        if (cutChangeListener != null) {
            cutChangeListener.onScrollStarted();
        }
    }

    public float leftOffset;
    public float rightOffset;

    /**
     * Segment bounds in milliseconds of the video, set by setVideo and by updateSegmentRange.
     */
    public float segmentFrom;
    public float segmentTo;

    /**
     * start of the selected segment, in milliseconds
     */
    public int getSegmentFrom() {
        return (int) segmentFrom;
    }

    public int getSegmentTo() {
        return (int) segmentTo;
    }

    /**
     * Picks the first cached thumbnail whose start time i * secondsPerThumb * 1000 is strictly
     * after the segment start; with 3 s per thumb and a start of 4000 ms, index 2 (6000 ms) is
     * chosen. Falls back to thumbnail 0 and saves the choice as a JPEG at quality 80 in a
     * timestamped file, returning null when no bitmap exists or saving fails.
     */
    public String getThumbPath() {
        Bitmap bitmap = null;
        for (int i = 0; i < thumbCount; i++) {
            if (i * secondsPerThumb * 1000 > getSegmentFrom()) {
                bitmap = thumbCache.get(i);
                break;
            }
        }

        if(bitmap==null){
            bitmap=thumbCache.get(0);
        }

        if (bitmap != null) {
            File dirfile = new File(StoragePaths.shortFilmDir);
            if (!dirfile.exists()) {
                dirfile.mkdirs();
            }
            String outputFile = StoragePaths.shortFilmDir + System.currentTimeMillis() + ".jpg";
            if (videoRotation != 0) {
                Matrix matrix = new Matrix();
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            if (ImageUtil.INS.saveBitmapToFile(bitmap, outputFile, 80)) {
                return outputFile;
            }

        }

        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.clearThumbs();
        }
    }

    public void addThumb(int index, Bitmap bitmap) {
        adapter.insertThumb(index, bitmap);
    }

    public boolean cancelled = false;
    public Handler handler;
    public HashMap<Integer, Bitmap> thumbCache;
    /**
     * Decodes one thumbnail per index and then recurses into index + 1, so the recursion runs
     * thumbCount deep and stops at thumbCount or when cancelled is set. A failed decode is skipped
     * but later indexes still run.
     */
    public final void decodeThumbnails(final int index) {
        if (cancelled || (index >= thumbCount)) {
            return;
        }
        // Index 3 at 3 s per thumb seeks to 9 s.
        final float sec = index * secondsPerThumb;
        Bitmap bitmap = null;
        if (!cancelled) {
            if (videoReader != null) {
                try {
                    if (!cancelled && videoReader != null) {
                        videoReader.seekToCloset(sec);
                    }
                    if (!cancelled && videoReader != null) {
                        // Scales so the shorter video side becomes about 320 px; a 1080x1920 video
                        // gives a ratio of about 0.296.
                        float targetThumbnailRatio = 320f / (float)Math.min(videoReader.getVideoWidth(), videoReader.getVideoHeight());
                        bitmap = videoReader.nextFrameScale(targetThumbnailRatio,targetThumbnailRatio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!cancelled && bitmap != null) {
                    // Applies the video rotation; the decoded frame is recycled only when a
                    // different bitmap came back, so the kept one is never recycled.
                    Bitmap scaledBitmap = cn.galvivo.utils.ImageUtil.INS.getScaleImage(bitmap, 1.0f, videoRotation);
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    final Bitmap scaled = scaledBitmap;
                    if (scaled != null) {
                        // The cache is filled on the worker thread while the adapter is only
                        // touched on the handler's thread.
                        thumbCache.put(index, scaled);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.logWithTag(tag, "devuser addBitmap " + index);
                                addThumb(index, scaled);
                            }
                        });
                    }
                }
            }
        }

        if (index == thumbCount - 1) {
            Logger.logWithTag(tag, "bitmapCache.size() " + thumbCache.size());
        }

        decodeThumbnails(index + 1);
    }

    /**
     * Must be called before setVideo, because extraction stops at thumbCount; 10 thumbs of 30 px
     * give a strip of 300 px.
     */
    public void setCount(int count) {
        thumbCount = count;
        allThumbnailWidth = thumbCount * thumbWidth;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    updateSegmentRange();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (cutChangeListener != null) {
                        cutChangeListener.onScrollStarted();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scroll is accumulated from the deltas and clamped at 0, since the strip has no
            // absolute offset here.
            currentScroll = currentScroll + dx;

            if (currentScroll < 0) {
                currentScroll = 0;
            }

            // rate = current scroll / total thumbnail width
            float rate = (currentScroll) / (allThumbnailWidth);

            // Fraction scrolled times duration; 150 of 300 px over a 60000 ms video gives a start
            // of 30000 ms.
            startTime = videoDuration * rate;

            Logger.logWithTag(tag, "onScrolled \n mRecyclerView width"
                    + SVVideoEditView.this.recyclerView.getWidth() + "\n mAllThumbnailWidth "
                    + allThumbnailWidth + "\n mCurrentScroll "
                    + currentScroll
                    + "\n rate "
                    + rate
                    + "\n mStartTime "
                    + startTime
                    + "\n mRecyclerView.getWidth() <= mAllThumbnailWidth "
                    + (SVVideoEditView.this.recyclerView.getWidth() <= allThumbnailWidth)
                    + "\n mCurrentScroll + mRecyclerView.getWidth() >= mAllThumbnailWidth "
                    + (currentScroll + SVVideoEditView.this.recyclerView.getWidth() >= allThumbnailWidth));

            updateSegmentRange();
        }

    };

    /**
     * With startTime 30000, leftOffset 2000 and rightOffset 20000 this reports 32000 to 50000 ms;
     * rotation is always sent as 0.
     */
    public final void updateSegmentRange() {
        segmentFrom = leftOffset + startTime;
        segmentTo = rightOffset + startTime;
        if (cutChangeListener != null) {
            cutChangeListener.onSegmentChanged(segmentFrom, segmentTo, 0);
        }
    }

    public int thumbCount = 0;
    public int thumbsPerScreen = 6;
    /**
     * Reset in init to the maximum duration in seconds over 10, so ten thumbnails of thumbWidth
     * cover the maximum duration.
     */
    public float secondsPerThumb = 3f;

    /**
     * create the thumbnails of the video
     */
    public void startExtraction() {
        if (cancelled) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                decodeThumbnails(0);
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoReader != null) {
                    videoReader.close();
                    videoReader = null;
                }
            }
        });

        executor.shutdown();
    }

    public SVVideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setCutChangeListener(CutChangeListener cutChangeListener) {
        this.cutChangeListener = cutChangeListener;
    }

    public void setCursorLocation(float time) {
        cursorView.getHeight();
        int pixels;

        // Converts a time in ms to a pixel offset from the scrolled start, plus a 28 dp shift; at
        // 100 ms/px, 32000 ms with a 30000 ms start gives 20 px plus 28 dp.
        pixels = (int) ((time - startTime) / msPerPixel + DensityUtils.dp2px(28.0f));

        cursorView.setX(pixels);
    }


    public float msPerPixel;

    public CutChangeListener cutChangeListener;
    public int thumbWidth;
    public int allThumbnailWidth;
    public float currentScroll;

    /**
     * Durations are read first because msPerPixel and secondsPerThumb are derived from them.
     */
    public final void init(Context context) {
        this.context = context;
        MediaSingleInstance mediaSingleInstance = MediaSingleInstance.INSTANCE;
        maxDuration = mediaSingleInstance.maxVideoDuration * 1000;
        minDuration = mediaSingleInstance.minVideoDuration * 1000;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.view_sv_video_edit, this, true);


        viewWidth = DensityUtils.getScreenWidth(this.context) - DensityUtils.dp2px(56.0f);
        mPerPixelTime = maxDuration / viewWidth;
        msPerPixel = mPerPixelTime;

        Logger.logWithTag(tag, "mPerPixelTime = " + mPerPixelTime);

        rangeSlider = (RangeSlider) findViewById(ViewIds.range_slider);
        rangeSlider.setRangeChangeListener(this);

        recyclerView = findViewById(ViewIds.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SVVideoEditView.this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new TCVideoEditerAdapter(SVVideoEditView.this.context);
        recyclerView.setAdapter(adapter);

        thumbWidth = ((DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(56.0f)) / 10);

        cursorView = findViewById(ViewIds.cursor_view);

        thumbCache = new HashMap<>();
        handler = new Handler();

        secondsPerThumb = mediaSingleInstance.maxVideoDuration * 1.f / 10;
    }

    /**
     * The segment starts as the whole video capped at maxDuration: 45000 ms gives 30000 and 12000
     * ms gives 12000. The slider's minimum interval in pixels is minDuration / mPerPixelTime, for
     * example 3000 / 100 = 30 px.
     */
    public void setVideo(long duration, int rotation, VideoReader videoReader) {
        this.videoReader = videoReader;
        this.videoRotation = rotation;

        videoDuration = duration;
        if (videoDuration >= maxDuration) {
            segmentDuration = maxDuration;
        } else {
            segmentDuration = videoDuration;
        }

        leftOffset = 0;
        rightOffset = (int) segmentDuration;
        segmentFrom = 0;
        segmentTo = segmentDuration;

        float xpos = segmentDuration / mPerPixelTime;

        float minX = minDuration / mPerPixelTime;

        if (rangeSlider != null) {
            rangeSlider.setMinThumbIntervel(minX);
            rangeSlider.setSelection(xpos, xpos);
        }

        // Extraction starts at once, so setCount must already have set the thumbnail count.
        startExtraction();
    }

    public interface CutChangeListener {
        /**
         * Both times are in milliseconds from the start of the video.
         */
        void onSegmentChanged(float startTime, float endTime, int rotation);
        void onScrollStarted();
    }

    public class TCVideoEditerAdapter extends RecyclerView.Adapter<TCVideoEditerAdapter.ViewHolder> {
        public ArrayList<Bitmap> thumbs;
        public final Context context;
        public int mItemHeight = DensityUtils.dp2px(52.0f);

        /**
         * Inserts only when position is no more than the current size; thumbnails arrive in index
         * order, so each is appended at the end.
         */
        public void insertThumb(int position, Bitmap bitmap) {
            if (thumbs != null && position <= thumbs.size()) {
                thumbs.add(position, bitmap);
                notifyItemInserted(position);
            }
        }

        public void clearThumbs() {
            thumbs.clear();
            notifyDataSetChanged();
        }

        public TCVideoEditerAdapter(Context context) {
            this.thumbs = new ArrayList<>();
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(thumbWidth, mItemHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.parseColor("#999999"));
            return new ViewHolder(imageView);
        }

        /**
         * The item at index videoDuration / thumbMillis covers only the remainder; with 3000 ms
         * per thumb and a 10500 ms video, item 3 covers 1500 ms and gets half of thumbWidth.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.imageView.setImageBitmap(thumbs.get(position));

            int thumbMillis = (int) (secondsPerThumb * 1000);
            int index = (int) (videoDuration / thumbMillis);
            // the last thumbnail only covers the remainder of the video
            ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
            if (position == index) {
                param.width = (int) (thumbWidth * (((videoDuration * 1.f) % thumbMillis) / thumbMillis));
            } else {
                param.width = thumbWidth;
            }
        }

        @Override
        public int getItemCount() {
            return thumbs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }
}
