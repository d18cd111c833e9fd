/*
 * Shows the photos or videos of one album bucket in a three-column grid, and opens the crop screen
 * for a tapped cell. loadMedia waits on a worker thread until the hosting PhotoSelectActivity
 * reports that loading is finished. It then filters the lists held in MediaSingleInstance by
 * bucket and mediaType, and hands the result to the grid on the handler's thread, showing an empty
 * hint when nothing matches. A TextHolder event changes the bucket and reloads. Video cells with
 * no thumbnail or no duration queue work on a lazily created ThumbnailLoader, whose completions
 * refresh single rows; when scrolling stops, pending work for the visible rows is run. A
 * SelectPhotoAndVideoEvent adds pendingMedia to the shared selection lists and gives it a number.
 */
package cn.galvivo.module_publish.fragment;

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
import cn.galvivo.module_publish.activity.PhotoCropActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.module_publish.itemdecoration.AlbumDecoration;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.VideoDataItem;

import org.greenrobot.eventbus.Subscribe;

import res.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import app.text.TextHolder;

import app.AppContext;

import app.media.MediaInfoHelper;
import app.media.ThumbnailLoader;

import app.util.ImageLoader;
import app.util.Logger;
import app.util.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class PhotoSelectFragment extends BaseFragment {
    /**
     * View types stored on each VideoDataItem; loadMedia only creates TYPE_ITEM, and binding
     * returns early for TYPE_HEADER without touching the cell.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_ITEM = 2;

    public static String LOG_TAG = "AlbumSelectFragment ===============";
    public ConstraintLayout emptyLayout;
    public TextView emptyText;
    /**
     *  相册详情扫描相册 RecyclerView
     */
    public RecyclerView recyclerView;
    public MediaAdapter adapter;
    /**
     * loadMedia keeps items whose type equals this value, or every item when it is "all"; it also
     * chooses the empty-hint text.
     */
    public String mediaType = "photo";
    /**
     * When null, empty or "全部", the whole date-descending list is shown; any other value is a key
     * into mediaInfoMapByBucket.
     */
    public String bucket;

    //缩略图加载
    public ThumbnailLoader thumbnailLoader;
    public ThumbnailLoader.ThumbnailCallback thumbnailCallback;

    /**
     * The list the adapter reads; loadMedia replaces it as a whole on the handler's thread instead
     * of editing it in place.
     */
    public List<VideoDataItem> items;
    /**
     * The list of the most recent loadMedia call, which marks whether a finished load is still
     * current.
     */
    private List<VideoDataItem> loadingItems;

    public GridLayoutManager layoutManager;
    //RecyclerView 每个Item的大小
    public int itemSize;

    public Map<String, List<MediaInfo>> bucketMap = new HashMap<>();
    public List<Object> placeholders = new ArrayList<>();

    /**
     * Becomes true once the first load has been handed to the adapter; setUserVisibleHint
     * refreshes the grid only after that.
     */
    public boolean dataLoaded;

    /**
     * This field, cropDir, cropFileName and cropMode are passed unchanged to PhotoCropActivity
     * when a cell is tapped.
     */
    public double cropRatio = 1.0;

    public String cropDir = "";

    public String cropFileName = "";

    public int cropMode;

    /**
     * Bound to the looper of the thread that constructs the fragment; handleMessage adds nothing,
     * and the handler is only used to post the finished load back.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    public void setCropRatio(double cropRatio) {
        this.cropRatio = cropRatio;
    }

    public void setCropFileName(String cropFileName) {
        this.cropFileName = cropFileName;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setCropDir(String cropDir) {
        this.cropDir = cropDir;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cell side is the screen width minus 4, divided by 3 for the three columns: a 1080 px
        // screen gives (1080 - 4) / 3 = 358. Holders and image loads read this value.
        View view = inflater.inflate(LayoutIds.FRAGMENT_PHOTO_SELECT, container, false);
        //屏幕的宽度/ 3  为每个Item的宽度
        itemSize = (getResources().getDisplayMetrics().widthPixels - 4) / 3;
        initViews(view);
        // The first load uses whatever bucket is set at this point, and a null bucket shows
        // everything.
        loadMedia();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder textHolder) {
        // The event text, such as the directory title DirectoryListAdapter posts, becomes the
        // bucket, and the reload replaces the whole grid.
        bucket = textHolder.text;
        loadMedia();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible before any load has finished causes no redraw.
        if(isVisibleToUser && dataLoaded) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void initViews(View view) {
        recyclerView = view.findViewById(ViewIds.RECYCLER_VIEW);
        // Three columns match the divisor used for itemSize.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        /**
         *  添加滚动监听 ，优先加载显示区域的缩略图
         */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state triggers loading, so rows that pass by during a fling start
                // no pending thumbnail work here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleThumbnails();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new AlbumDecoration());

        emptyText = view.findViewById(ViewIds.EMPTY_TEXT);
        emptyLayout = view.findViewById(ViewIds.EMPTY_LAYOUT);
    }
    /**
     * 加载指定类型的Meida资源  :  全部数据， 图片， 视频
     */
    public final void loadMedia() {
        // A new list is filled by the worker thread and shown only when it posts its notify call;
        // a later load supersedes it before then.
        final List<VideoDataItem> newItems = new ArrayList<>();
        loadingItems = newItems;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop polls mLoadFinish every 200 ms and blocks only this worker thread; an
                // interruption is printed and polling goes on.
                PhotoSelectActivity activity = (PhotoSelectActivity) getActivity();
                /**
                 * 相册数据没有初始化完成 等待200毫秒
                 */
                while (!activity.mLoadFinish) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                List<MediaInfo> list = null;
                // An empty bucket and "全部" both take the full date-descending list; a name that is
                // not in the map leaves list null, which the next check turns into an empty list.
                if (StringUtils.isNotEmpty(bucket)) {
                    if(bucket.equals("全部")) {
                        list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                    } else {
                        Map<String, List<MediaInfo>> mediaInfoMapByBucket = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket;
                        if (mediaInfoMapByBucket != null) {
                            list = mediaInfoMapByBucket.get(bucket);
                        }
                    }
                } else {
                    list = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                }

                // When the list is empty or missing, no items are added and the empty hint is shown.
                if (StringUtils.isEmpty(list)) {
                    list = new ArrayList<>();
                }
                for (int i = 0; i < list.size(); i++) {
                    MediaInfo info = list.get(i);
                    // 根据Type 添加图片或者视频
                    if (mediaType.equals(info.type) || mediaType.equals("all")) {
                        VideoDataItem videoDataItem = new VideoDataItem();
                        videoDataItem.type = TYPE_ITEM;
                        videoDataItem.mediaInfo = info;
                        newItems.add(videoDataItem);
                    }
                }

                // The items are added to a new list on this worker thread, and handed to the
                // adapter only here, on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check compares identity: if bucket A and then bucket B are loaded
                        // quickly, A's post finds loadingItems holding B's list and returns, so
                        // only B is ever shown.
                        if (loadingItems != newItems) {
                            return;
                        }
                        items = newItems;
                        dataLoaded = true;
                        adapter.notifyDataSetChanged();
                        // 数据为空显示提示
                        if (StringUtils.isEmpty(items)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText("没有内容");
                            /**
                             * 图片视频空提示不同
                             */
                            if (StringUtils.isNotEmpty(mediaType)) {
                                switch (mediaType) {
                                    case "all":
                                        emptyText.setText("没有内容");
                                        break;
                                    case "photo":
                                        emptyText.setText("没有照片");
                                        break;
                                    case "video":
                                        emptyText.setText("没有视频");
                                        break;
                                }
                            }
                        }else {
                            // A non-empty result hides a hint left over from an earlier empty
                            // load.
                            emptyLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * RecyclerView 停止滚动时，加载当前可见区域的缩略图
     */
    public final void loadVisibleThumbnails() {
        // Scrolling before initViews has created the layout manager does nothing.
        if (layoutManager == null) return;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // Nothing happens when no rows are visible, when only a single row is visible (first
        // equals last), or when no video has needed a loader yet.
        if (lastVisible <= firstVisible || thumbnailLoader == null) return;

        for (int i = firstVisible; i <= lastVisible; i++) {
            // Positions from the layout manager index straight into items, which the adapter shows
            // one row per entry.
            MediaInfo info = items.get(i).mediaInfo;
            if (info != null && "video".equals(info.type) && info.videoAvaiable) {
                // This is the same test binding uses for needing a thumbnail (no imagePath, or a
                // duration of 0 or less); runPending gets the position that schedule was given as
                // the key.
                if (!StringUtils.isNotEmpty(info.imagePath) || info.duration <= 0) {
                    thumbnailLoader.runPending(i);
                }
            }
        }
    }


    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutIds.ITEM_MEDIA, parent, false);
            MediaViewHolder holder = new MediaViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            // The holder's adapter position is used instead of the position argument to choose the
            // item.
            VideoDataItem videoDataItem = items.get(holder.getAdapterPosition());
            if (videoDataItem.type == TYPE_HEADER) {
                return;
            }
            holder.item = videoDataItem;
            holder.position = holder.getAdapterPosition();
            // A recycled cell is reset to the placeholder first, so it doesn't show another item's
            // thumbnail while the new one loads.
            holder.thumbnail.setImageResource(DrawableIds.PLACEHOLDER);
            if ("photo".equals(videoDataItem.mediaInfo.type)) {
                holder.durationText.setVisibility(View.GONE);
                ImageLoader.loadSized(getActivity(), videoDataItem.mediaInfo.imagePath, itemSize, itemSize,
                        DrawableIds.PLACEHOLDER, holder.thumbnail);
                // The badge appears only for a positive selection number; its text is set even
                // while it is hidden.
                holder.badgeLayout.setVisibility(videoDataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.badgeText.setText(videoDataItem.mediaInfo.selectNum + "");

            } else if ("video".equals(videoDataItem.mediaInfo.type)) {
                holder.badgeLayout.setVisibility(videoDataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.badgeText.setText(videoDataItem.mediaInfo.selectNum + "");

                // A video with both a thumbnail path and a positive duration is drawn right away,
                // with no loader work.
                if (StringUtils.isNotEmpty(videoDataItem.mediaInfo.imagePath) && videoDataItem.mediaInfo.duration > 0) {
                    ImageLoader.loadSized(getActivity(), videoDataItem.mediaInfo.imagePath, itemSize, itemSize,
                            DrawableIds.PLACEHOLDER, holder.thumbnail);
                    holder.durationText.setVisibility(View.VISIBLE);
                    int seconds = Math.round(videoDataItem.mediaInfo.duration);
                    // The duration is shown as minutes and seconds: 125.4 rounds to 125, giving
                    // "02:05". Minutes are not capped at 59, so 3725 seconds gives "62:05".
                    holder.durationText.setText(String.format(java.util.Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
                } else {
                    //缩略图或时长缺失时先刷新媒体信息
                    MediaInfoHelper.fillVideoInfo(videoDataItem.mediaInfo, false);
                    // The same test is run again after fillVideoInfo has had the chance to fill in
                    // imagePath and duration; this call is synchronous on the binding thread.
                    if (StringUtils.isNotEmpty(videoDataItem.mediaInfo.imagePath) && videoDataItem.mediaInfo.duration > 0) {
                        ImageLoader.loadSized(getActivity(), videoDataItem.mediaInfo.imagePath, itemSize, itemSize,
                                DrawableIds.PLACEHOLDER, holder.thumbnail);
                        holder.durationText.setVisibility(View.VISIBLE);
                        int seconds = Math.round(videoDataItem.mediaInfo.duration);
                        holder.durationText.setText(String.format(java.util.Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
                    } else {
                        //视频不可用时显示占位图
                        if (!videoDataItem.mediaInfo.videoAvaiable) {
                            // A video marked unavailable only gets the static placeholder, and no
                            // loader work is queued for it.
                            Glide.with(getActivity()).load(DrawableIds.PLACEHOLDER)
                                    .into(holder.thumbnail);
                        } else {
                            // One loader and one callback are created the first time they are
                            // needed and shared by all cells. onComplete posts to the app's main
                            // handler and refreshes just the row whose position was given.
                            if (thumbnailLoader == null) {
                                thumbnailLoader = new ThumbnailLoader();
                                thumbnailCallback = new ThumbnailLoader.ThumbnailCallback() {
                                    @Override
                                    public void onComplete(final int position) {
                                        AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A completion that arrives before the views exist
                                                // is dropped, so no refresh is attempted.
                                                if (recyclerView != null && adapter != null) {
                                                    adapter.notifyItemChanged(position);
                                                }
                                            }
                                        });
                                    }
                                };
                            }
                            ThumbnailLoader.ThumbnailTask task = new ThumbnailLoader.ThumbnailTask(videoDataItem.mediaInfo, position, thumbnailCallback);
                            // The first 20 positions are submitted at once; later positions are
                            // stored under their position and run by loadVisibleThumbnails once
                            // they are visible and scrolling has stopped.
                            if (position < 20) {
                                thumbnailLoader.submit(task);
                            } else {
                                thumbnailLoader.schedule(position, task);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when items is null or empty.
            return StringUtils.isNotEmpty(items) ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item itself, so TYPE_HEADER and TYPE_ITEM items could
            // be mixed in one list.
            return items.get(position).type;
        }
    }

    /**
     * RecyclerView 的 Item
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * item and position are set during binding; onClick reads item to know what to crop.
         */
        public VideoDataItem item;
        public View maskView;
        public FrameLayout badgeLayout;
        public ImageView thumbnail;
        public TextView badgeText;
        public int position;
        public TextView durationText;

        public MediaViewHolder(View itemView) {
            super(itemView);
            View container = itemView.findViewById(ViewIds.CONTAINER);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();

            // Makes the cell a square with sides of itemSize; the same params object is then
            // applied to the container.
            params.height = params.width = itemSize;
            container.setLayoutParams(params);
            container.setOnClickListener(this);

            thumbnail = itemView.findViewById(ViewIds.THUMBNAIL);

            badgeLayout = itemView.findViewById(ViewIds.BADGE_LAYOUT);
            ViewGroup.LayoutParams p = badgeLayout.getLayoutParams();
            params.height = params.width = itemSize;
            badgeLayout.setLayoutParams(p);
            // Badge taps also come to onClick, but only a tap on the container has an effect
            // there.
            badgeLayout.setOnClickListener(this);

            badgeText = itemView.findViewById(ViewIds.BADGE_TEXT);
            durationText = itemView.findViewById(ViewIds.DURATION_TEXT);
            maskView = itemView.findViewById(ViewIds.MASK);
        }

        @Override
        public void onClick(View v) {
            // Only the container's id opens the crop screen.
            if (v.getId() == ViewIds.CONTAINER) {
                PhotoSelectActivity activity = (PhotoSelectActivity) getActivity();
                Logger.logWithTag(getLogTag(), "onClick, videoDataItem.mediaInfo.width = " +  item.mediaInfo.width
                + ", videoDataItem.mediaInfo.height = " + item.mediaInfo.height);
                // Opens the crop screen with the item's image path, this fragment's four crop
                // settings, and the activity's mUpload value.
                PhotoCropActivity.showActivity(getActivity(), item.mediaInfo.imagePath,
                        getCropRatio(PhotoSelectFragment.this), getCropMode(PhotoSelectFragment.this),
                        activity.mUpload, getCropDir(PhotoSelectFragment.this), getCropFileName(PhotoSelectFragment.this));
            }
        }
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * These static accessors give the inner holder class a way to read the fragment's fields
     * through an explicit instance.
     */
    public static double getCropRatio(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.cropRatio;
    }

    public static int getCropMode(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.cropMode;
    }

    public static String getCropDir(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.cropDir;
    }

    public static String getCropFileName(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.cropFileName;
    }

    /**
     * pendingMedia is the item the next SelectPhotoAndVideoEvent adds to the selection, and
     * currentPosition is the row that is refreshed afterwards.
     */
    public MediaInfo pendingMedia;
    public int currentPosition;

    public static String getBucket(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.bucket;
    }

    public static String getMediaType(PhotoSelectFragment photoSelectFragment) {
       return photoSelectFragment.mediaType;
    }

    /**
     * Assigns the flag and returns the new value.
     */
    public static boolean setDataLoaded(PhotoSelectFragment photoSelectFragment, boolean dataLoaded) {
       return photoSelectFragment.dataLoaded = dataLoaded;
    }

    public static MediaAdapter getAdapter(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.adapter;
    }

    public static ConstraintLayout getEmptyLayout(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.emptyLayout;
    }

    public static TextView getEmptyText(PhotoSelectFragment photoSelectFragment) {
        return photoSelectFragment.emptyText;
    }

    /**
     *  更新选择的图片或者视频数据
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // A scroll request is handled on its own, whether or not a pendingMedia is set.
        if ("scrolltoTop".equals(event.message)) {
            recyclerView.scrollToPosition(0);
        }
        if(pendingMedia != null) {
            // Video events copy the clip range, rotation, size, duration and output paths into
            // pendingMedia and clear videoTempPath. This happens before the duplicate check, so an
            // item that is already selected still gets the new values.
            if ("video".equals(event.type)) {
                MediaInfo info = pendingMedia;
                info.videoTempPath = null;
                info.imageTempPath = event.videoThumbPath;
                info.viewRotateDegree = event.videoRotateDegree;
                info.videoClipStart = event.start;
                info.videoClipEnd = event.end;
                info.videoDegree = event.videoDegree;
                info.width = event.videoWidth;
                info.height = event.videoHeight;
                info.duration = event.videoDuration;
                info.videoTop = event.videoTop;
                info.videoPath = event.videoFilepath;
            }

            // The contains check keeps each MediaInfo in the selection once. Its bucket list in
            // selectedMediaMap is created on the first selection from that bucket, and this step
            // is skipped when the map is null.
            if (!MediaSingleInstance.INSTANCE.selectMediaList.contains(pendingMedia)) {
                MediaSingleInstance.INSTANCE.selectMediaList.add(pendingMedia);

                if(MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                    List<MediaInfo> selectedMediaList = MediaSingleInstance.INSTANCE.selectedMediaMap.get(pendingMedia.bucket);
                    if(selectedMediaList == null) {
                        selectedMediaList = new ArrayList<>();
                        MediaSingleInstance.INSTANCE.selectedMediaMap.put(pendingMedia.bucket, selectedMediaList);
                    }
                    selectedMediaList.add(pendingMedia);
                }

                // The number is the list size after adding, so the third item selected gets 3;
                // binding shows it in the badge.
                pendingMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                if(adapter != null){
                    // Only the row at currentPosition is redrawn, so its badge shows the new
                    // number.
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        }

    }
}
