/*
 * Shows a three-column grid of photos or videos from the album data held in MediaSingleInstance,
 * filtered by the chosen bucket and by mediaType. Each load runs on a worker thread that waits for
 * the host PhotoSelectActivity to set mLoadFinish, builds a new item list and posts it back
 * through handler, where a generation counter drops any result that a newer load has replaced.
 * Video cells without a thumbnail or duration first try MediaInfoHelper, then queue a
 * ThumbnailLoader task whose callback refreshes that cell, and scroll-idle re-requests visible
 * ones. Tapping a cell opens PhotoCropActivity, and a later SelectPhotoAndVideoEvent adds
 * pendingMedia to the shared selection with a number.
 */
package com.example.module_publish.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.basics.BaseFragment;

import com.bumptech.glide.Glide;
import com.example.module_publish.activity.PhotoCropActivity;
import com.example.module_publish.activity.PhotoSelectActivity;
import com.example.module_publish.itemdecoration.AlbumDecoration;
import com.example.module_publish.model.bean.MediaInfo;
import com.example.module_publish.model.bean.MediaSingleInstance;
import com.example.module_publish.model.bean.SelectPhotoAndVideoEvent;
import com.example.module_publish.model.bean.VideoDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.CheckUtils;
import util.ImageLoader;

import app.AppContext;

import publish.R;

import thumbnail.ThumbnailLoader;
import thumbnail.MediaInfoHelper;

import event.BucketChangeEvent;

public class PhotoSelectFragment extends BaseFragment {
    /**
     * View-type values stored in VideoDataItem.type; loadMediaItems only ever creates TYPE_ITEM
     * rows, and binding returns early for TYPE_HEADER.
     */
    public static int TYPE_HEADER = 0X1;
    public static int TYPE_ITEM = 0X2;

    private RecyclerView recyclerView;

    private PhotoAdapter adapter;
    private String bucketName;
    private ConstraintLayout emptyLayout;
    private TextView emptyText;

    public ThumbnailLoader loader;
    public ThumbnailLoader.LoadCallback loadCallback;

    private String mediaType = "photo";
    private Map<String, List<MediaInfo>> resultMap = new HashMap<>();
    private List<String> titleList = new ArrayList<>();
    public List<VideoDataItem> items;

    /**
     * Side of each square cell in pixels, set in onCreateView as (screen width - 4) / 3; for a
     * 1080-pixel-wide screen that is 1076 / 3 = 358. It is also the size requested from
     * ImageLoader.
     */
    public int thumbnailSize;
    /**
     * Media waiting for the result event; SelectPhotoAndVideoEvent copies clip data into it and
     * adds it to the selection, then refreshes the adapter row at position.
     */
    public MediaInfo pendingMedia;
    public int position;

    /**
     * Becomes true once a posted load result is applied, so setUserVisibleHint refreshes the grid
     * only after real data exists.
     */
    private boolean dataLoaded;
    /**
     * Raised by each loadMediaItems call; a posted result is applied only if its captured value
     * still equals this, so a slow earlier load cannot overwrite a newer bucket.
     */
    private int loadGeneration;

    /**
     * Read only in PhotoViewHolder.onClick: the crop height is 640 * scale truncated, so 0.5625
     * gives a 640 x 360 crop.
     */
    private double scale = 1.0d;//截图比例
    public GridLayoutManager layoutManager;
    /**
     * The loaded list is posted through this handler, so it must be bound to the looper that owns
     * the views; handleMessage adds no behaviour.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    public final void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.dataview);
        // Three columns, matching the division by 3 used for thumbnailSize.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Thumbnail requests wait until scrolling stops, so rows passed during a fling are
                // not queued.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleVideos();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new AlbumDecoration());

        emptyText = rootView.findViewById(R.id.empty_text);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photoselect_music, container, false);
        // The 4 pixels are taken from the width before splitting it into three equal cells.
        thumbnailSize = (getResources().getDisplayMetrics().widthPixels - 4) / 3;
        initViews(view);
        // Runs after initViews because the posted result uses adapter, emptyLayout and emptyText.
        loadMediaItems();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BucketChangeEvent event) {
        // A bucket change reloads the grid from scratch; the new name is read later by the worker
        // thread.
        bucketName = event.bucket;
        loadMediaItems();
    }

    public final void loadMediaItems() {
        // A fresh list is assigned before the worker starts, so the grid shows nothing until the
        // posted runnable below calls notifyDataSetChanged; the worker fills its own list, which
        // replaces items on the main thread only if no newer load has started.
        items = new ArrayList<>();
        // The worker captures this value so its posted result can be matched against the latest
        // load.
        final int generation = ++loadGeneration;
        final List<VideoDataItem> newItems = new ArrayList<>();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms until the host activity reports that album data is ready; an
                // interrupt is only logged and the loop keeps waiting.
                PhotoSelectActivity activity = ((PhotoSelectActivity) getActivity());
                //等待相册数据加载完成
                while (activity.mLoadFinish == false) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                List<MediaInfo> source = null;
                // A missing or blank bucket name, or the literal "全部", selects the whole
                // date-descending list; any other name is looked up in the per-bucket map, and an
                // unknown name gives null.
                if (CheckUtils.hasText(bucketName)) {
                    if (bucketName.equals("全部")) {
                        source = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                    } else {
                        Map<String, List<MediaInfo>> mediaInfoMapByBucket = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket;
                        if (mediaInfoMapByBucket != null) {
                            source = mediaInfoMapByBucket.get(bucketName);
                        }
                    }
                } else {
                    source = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                }
                // With no source the worker returns without posting, so the grid stays on the
                // empty list set above and emptyLayout keeps its previous visibility.
                if (CheckUtils.isEmpty(source)) {
                    return;
                }
                for (int i = 0; i < source.size(); i++) {
                    MediaInfo mediaInfo = source.get(i);
                    // Keeps entries whose type equals mediaType; the value "all" accepts every
                    // entry, and the default "photo" keeps only photos.
                    if (mediaType.equals(mediaInfo.type) || mediaType.equals("all")) {
                        VideoDataItem item = new VideoDataItem();
                        item.type = TYPE_ITEM;
                        item.mediaInfo = mediaInfo;
                        newItems.add(item);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load has started since this worker began, so its list is
                        // discarded.
                        if (generation != loadGeneration) {
                            return;
                        }
                        items = newItems;
                        dataLoaded = true;
                        adapter.notifyDataSetChanged();
                        if (CheckUtils.isEmpty(items)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            // Generic text first; the switch then replaces it for the three known
                            // media types, and any other value keeps it.
                            emptyText.setText("没有内容");
                            if (CheckUtils.hasText(mediaType)) {
                                switch (mediaType) {
                                    case "all":
                                        emptyText.setText("没有内容");
                                        break;
                                    case "video":
                                        emptyText.setText("没有视频");
                                        break;
                                    case "photo":
                                        emptyText.setText("没有照片");
                                        break;
                                }
                            }
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        })).start();
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * Asks the thumbnail loader for each visible video that is marked available but still has no
     * image path or a duration of zero or less.
     */
    private void loadVisibleVideos() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // Requires the loader, which binding creates lazily, and more than one visible
            // position; a single visible cell is skipped.
            if (last > first && loader != null) {
                for (int i = first; i <= last; i++) {
                    MediaInfo mediaInfo = items.get(i).mediaInfo;
                    if (mediaInfo != null && "video".equals(mediaInfo.type) && mediaInfo.videoAvaiable) {
                        if (!CheckUtils.hasText(mediaInfo.imagePath) || mediaInfo.duration <= 0) {
                            loader.requestLoad(i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes cells when the page becomes visible, picking up selection numbers changed
        // elsewhere, but only after data has loaded.
        if (isVisibleToUser && dataLoaded) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // This message only scrolls; the rest of the handler still runs and acts if pendingMedia
        // is set.
        if ("scrolltoTop".equals(event.getMsg())) {
            recyclerView.scrollToPosition(0);
        }

        if (pendingMedia != null) {
            // For videos the event's thumbnail, rotation, clip range, size, duration and path
            // replace the media's fields, and videoTempPath is cleared.
            if ("video".equals(event.type)) {
                pendingMedia.videoTempPath = null;
                pendingMedia.imageTempPath = event.videoThumbPath;
                pendingMedia.viewRotateDegree = event.videoRotateDegree;
                pendingMedia.videoClipStart = event.start;
                pendingMedia.videoClipEnd = event.end;
                pendingMedia.videoDegree = event.videoDegree;
                pendingMedia.width = event.videoWidth;
                pendingMedia.height = event.videoHeight;
                pendingMedia.duration = event.videoDuration;
                pendingMedia.videoTop = event.videoTop;
                pendingMedia.videoPath = event.videoFilepath;
            }

            // The contains check stops the same media from being added twice to the list or the
            // bucket map.
            if (MediaSingleInstance.INSTANCE.selectMediaList.contains(pendingMedia) == false) {
                MediaSingleInstance.INSTANCE.selectMediaList.add(pendingMedia);
                Map<String, List<MediaInfo>> selectedMediaMap = MediaSingleInstance.INSTANCE.selectedMediaMap;
                // When the per-bucket map exists, the media is also recorded under its bucket,
                // creating that bucket's list on first use.
                if (selectedMediaMap != null) {
                    List<MediaInfo> list = selectedMediaMap.get(pendingMedia.bucket);
                    if (list == null) {
                        list = new ArrayList<>();
                        MediaSingleInstance.INSTANCE.selectedMediaMap.put(pendingMedia.bucket, list);
                    }
                    list.add(pendingMedia);
                }

                // The selection number is the list size after adding, so the first pick shows 1
                // and the third shows 3.
                pendingMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();

                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Sizes its cell square to thumbnailSize and listens for clicks on the thumbnail area and the
     * selection mask; onClick acts only on the thumbnail_layout id.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View checkView;

        public ImageView thumbnail;

        public FrameLayout selectedMask;
        public TextView selectNumText;
        public TextView durationText;
        public VideoDataItem item;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            View thumbnailLayout = itemView.findViewById(R.id.thumbnail_layout);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = params.width = thumbnailSize;
            thumbnailLayout.setLayoutParams(params);
            thumbnailLayout.setOnClickListener(this);

            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedMask = itemView.findViewById(R.id.selected_mask);
            ViewGroup.LayoutParams maskParams = selectedMask.getLayoutParams();
            params.height = params.width = thumbnailSize;
            selectedMask.setLayoutParams(maskParams);
            selectedMask.setOnClickListener(this);

            selectNumText = itemView.findViewById(R.id.select_num);

            durationText = itemView.findViewById(R.id.duration_text);

            checkView = itemView.findViewById(R.id.check_view);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.thumbnail_layout) {
                PhotoSelectActivity photoSelectActivity = (PhotoSelectActivity) getActivity();
                // Opens the crop screen for the tapped image at width 640 and height 640 * scale,
                // passing the host activity's mUpload value.
                PhotoCropActivity.showActivity(getActivity(), item.mediaInfo.imagePath, 640, (int) (640.0d * scale), photoSelectActivity.mUpload);
            }
        }
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        public PhotoAdapter() {
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_photo_item, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // Reads the row by holder.getAdapterPosition rather than the position argument; the
            // thumbnail task below uses the argument.
            VideoDataItem item = items.get(holder.getAdapterPosition());
            if (item.type == TYPE_HEADER) {
                return;
            }

            holder.item = item;
            int pos = holder.getAdapterPosition();
            // Holders are reused, so the placeholder is set first to hide the previous row's image
            // while the new one loads.
            holder.thumbnail.setImageResource(R.drawable.default_image);
            if ("photo".equals(item.mediaInfo.type)) {
                holder.durationText.setVisibility(View.GONE);
                ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, thumbnailSize, thumbnailSize, R.drawable.default_image, holder.thumbnail);
                holder.selectedMask.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectNumText.setText("" + item.mediaInfo.selectNum);
            } else if ("video".equals(item.mediaInfo.type)) {
                holder.selectedMask.setVisibility(item.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectNumText.setText("" + item.mediaInfo.selectNum);

                // With both a path and a positive duration the stored thumbnail is shown with a
                // mm:ss label; 125.4 seconds rounds to 125 and prints as 02:05.
                if (CheckUtils.hasText(item.mediaInfo.imagePath) && item.mediaInfo.duration > 0) {
                    ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, thumbnailSize, thumbnailSize, R.drawable.default_image, holder.thumbnail);
                    holder.durationText.setVisibility(View.VISIBLE);
                    int duration = Math.round(item.mediaInfo.duration);
                    holder.durationText.setText(
                            String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                } else {
                    // Tries to fill in the video's path and duration through MediaInfoHelper, then
                    // repeats the same check before falling back to the thumbnail loader.
                    MediaInfoHelper.loadVideoInfo(item.mediaInfo, false);
                    if (CheckUtils.hasText(item.mediaInfo.imagePath) && item.mediaInfo.duration > 0) {
                        ImageLoader.loadImage(getActivity(), item.mediaInfo.imagePath, thumbnailSize, thumbnailSize, R.drawable.default_image, holder.thumbnail);
                        holder.durationText.setVisibility(View.VISIBLE);
                        int duration = Math.round(item.mediaInfo.duration);
                        holder.durationText.setText(
                                String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        // A video marked unavailable only gets the placeholder and is never
                        // queued.
                        if (!item.mediaInfo.videoAvaiable) {
                            Glide.with(getActivity())
                                    .load(R.drawable.default_image)
                                    .into(holder.thumbnail);
                        } else {
                            // The loader and its callback are created once, on the first video
                            // that needs one; the callback posts to the main looper before
                            // refreshing row j, since it may run off the main thread.
                            if (loader == null) {
                                loader = new ThumbnailLoader();
                                loadCallback = new ThumbnailLoader.LoadCallback() {
                                    @Override
                                    public void onLoaded(final int j) {
                                        AppContext.INSTANCE.getMainLooperHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (recyclerView != null && adapter != null) {
                                                    adapter.notifyItemChanged(j);
                                                }
                                            }
                                        });
                                    }
                                };
                            }
                            ThumbnailLoader.LoadTask task = new ThumbnailLoader.LoadTask(item.mediaInfo, position, loadCallback);
                            // The first 20 positions are queued at once; later ones are added as
                            // deferred tasks keyed by their position.
                            if (position < 20) {
                                loader.addTask(task);
                            } else {
                                loader.addDeferredTask(position, task);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports zero rows.
            if (CheckUtils.isNotEmpty(items)) {
                return items.size();
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored type, which is TYPE_ITEM for every row loadMediaItems builds.
            return items.get(position).type;
        }

    }
}
