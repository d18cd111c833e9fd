/*
 * Shows one album bucket's media as a three-column grid and lets the user pick photos and videos
 * into a selection shared through MediaSingleInstance. loadMediaData runs on a worker thread: it
 * waits for the hosting AlbumSelectActivity to finish scanning, filters the bucket's list by
 * mediaType, and posts the result back through bgHandler to swap dataList and refresh
 * AlbumAdapter. A tap on a photo's selection corner adds it directly. A tap on a video opens
 * VideoCropActivity, and the pick finishes only when a SelectPhotoAndVideoEvent arrives. Selection
 * numbers are 1-based and equal each item's index in selectMediaList plus one.
 */
package com.example.module_publish.fragment;

import android.app.Activity;
import android.os.Build;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import c6.MediaInfoHelper;
import c6.ThumbnailLoader;

import cn.galvivo.basics.BaseFragment;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.module_publish.activity.AlbumSelectActivity;
import com.example.module_publish.activity.PhotoPreviewActivity;
import com.example.module_publish.activity.VideoCropActivity;
import com.example.module_publish.itemdecoration.AlbumDecoration;
import com.example.module_publish.model.bean.MediaInfo;
import com.example.module_publish.model.bean.MediaSingleInstance;
import com.example.module_publish.model.bean.SelectPhotoAndVideoEvent;
import com.example.module_publish.model.bean.VideoDataItem;
import com.example.module_publish.utils.SlidePrivilegeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import m2.MessageDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import t2.CheckUtils;
import t2.ImageLoader;
import t2.LogUtils2;

import t5.AppContext;

import v5.DrawableIds;
import v5.LayoutIds;
import v5.ViewIds;

import x5.BucketChangeEvent;

/**
 * Needs an AlbumSelectActivity host: loadMediaData and the video event path both cast
 * getActivity() to it.
 */
public class AlbumSelectFragment extends BaseFragment {
    public static String TAG = "AlbumSelectFragment ===============";
    /**
     * Items of this type are skipped in onBindViewHolder. loadMediaData only creates
     * ALBUM_ITEM_TYPE items.
     */
    public static int ALBUM_TITLE_TYPE = 1;
    public static int ALBUM_ITEM_TYPE = 2;

    /**
     * Matched against MediaInfo.type ("photo" or "video"). The value "all" accepts every item.
     */
    public String mediaType = "";
    /**
     * A null or empty value, or the "全部" bucket, selects the full date-sorted list rather than a
     * per-bucket list.
     */
    public String bucketName;

    /**
     * Side of each square cell in pixels. Cells and thumbnail requests both use it.
     */
    public int itemWidth;
    public ThumbnailLoader thumbnailLoader;
    public ThumbnailLoader.LoadCallback loadCallback;
    /**
     * Read by the adapter on the main thread. loadMediaData reassigns it, first to an empty
     * placeholder and then to the finished list.
     */
    public List<VideoDataItem> dataList;
    public AlbumAdapter adapter;

    /**
     * The item whose preview or crop screen was opened last. The SelectPhotoAndVideoEvent handler
     * completes the selection for this item and uses currentPosition to refresh its cell.
     */
    public MediaInfo currentMedia;
    public int currentPosition;
    /**
     * Becomes true once the first load has been delivered. Until then, becoming visible does not
     * trigger a refresh.
     */
    public boolean isAdapterReady;
    public RecyclerView rvMediaList;
    public TextView tvHint;
    public ConstraintLayout clHint;

    /**
     * Bound to the looper of the thread that constructs the fragment. Runnables posted from the
     * loader thread run there, so dataList and the views are touched on that thread only.
     */
    public Handler bgHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * A three-column GridLayoutManager despite the name. loadVisibleThumbnails queries it for the
     * visible range.
     */
    public GridLayoutManager linearLayoutManager;

    public AlbumSelectFragment() {
        new HashMap<>();
        new ArrayList<>();
    }

    /**
     * mediaType and bucketName are set on the instance and also kept in the arguments.
     */
    public static AlbumSelectFragment newInstance(String mediaType, String bucketName) {
        AlbumSelectFragment fragment = new AlbumSelectFragment();
        fragment.mediaType = mediaType;
        fragment.bucketName = bucketName;
        Bundle args = new Bundle();
        args.putString("mediaType", mediaType);
        args.putString("bucketName", bucketName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so they take precedence. The current field values
        // act as defaults when a key is absent.
        Bundle args = getArguments();
        if (args != null) {
            mediaType = args.getString("mediaType", mediaType);
            bucketName = args.getString("bucketName", bucketName);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View ret = inflater.inflate(LayoutIds.fragment_album_select, container, false);
        // Splits the screen width into three columns after reserving 4 pixels. For example, a
        // width of 1080 gives (1080 - 4) / 3 = 358.
        itemWidth = (getResources().getDisplayMetrics().widthPixels - 4) / 3;
        initView(ret);
        // Runs after initView because the posted result calls adapter.notifyDataSetChanged and
        // touches the hint views, which must already exist.
        loadMediaData();
        return ret;
    }

    /**
     * A bucket switch replaces bucketName and starts a fresh load. The stale-load check inside
     * loadMediaData discards any load still in flight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BucketChangeEvent event) {
        this.bucketName = event.bucketName;
        loadMediaData();
    }

    /**
     * Binds the grid, its adapter and decoration, and the empty-state hint views. Change
     * animations are disabled, so notifyItemChanged redraws a cell without a cross-fade.
     */
    public final void initView(View view) {
        rvMediaList = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        // 设置布局管理器
        linearLayoutManager = new GridLayoutManager(getContext(), 3);

        rvMediaList.setLayoutManager(linearLayoutManager);
        adapter = new AlbumAdapter();
        rvMediaList.setAdapter(adapter);
        ((SimpleItemAnimator) rvMediaList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Video thumbnails missing a cover or duration are re-requested only when scrolling stops,
        // not on every scroll step.
        rvMediaList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleThumbnails();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });


        rvMediaList.addItemDecoration(new AlbumDecoration());
        tvHint = (TextView) view.findViewById(ViewIds.tv_hint);
        clHint = (ConstraintLayout) view.findViewById(ViewIds.cl_hint);
    }


    /**
     * Forces a full rebind when the page becomes visible, so selection numbers and cover_view
     * overlays reflect the shared MediaSingleInstance state again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isAdapterReady && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    //加载媒体列表
    public final void loadMediaData() {
        // dataList is replaced here. The worker fills its own list, and the posted runnable swaps
        // it in before the notify, unless a newer load has replaced dataList since.
        final List<VideoDataItem> loading = new ArrayList<>();
        dataList = loading;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. It reads getActivity() once at start and relies on it
                // being non-null.
                final AlbumSelectActivity mActivity = (AlbumSelectActivity) getActivity();
                final List<VideoDataItem> newList = new ArrayList<>();
                // Polls every 200 ms until the activity reports that its media scan has finished.
                // An interrupt is logged and polling continues.
                while (!mActivity.mLoadFinish) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                List<MediaInfo> mediaList = null;
                // Chooses the source list. Empty or "全部" uses mediaListByDateDesc. Any other name
                // looks up mediaInfoMapByBucket, which yields null for an unknown bucket.
                if (CheckUtils.isNotEmptyText(bucketName)) {
                    if (bucketName.equals("全部")) {
                        mediaList = MediaSingleInstance.INSTANCE.mediaListByDateDesc;

                    } else {
                        if (MediaSingleInstance.INSTANCE.mediaInfoMapByBucket != null) {
                            mediaList = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket.get(bucketName);
                        }
                    }
                } else {
                    mediaList = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                }


                // A null or empty source ends the thread without posting. dataList then keeps the
                // empty list assigned before the thread started.
                if (CheckUtils.isEmptyList(mediaList)) {
                    return;
                }
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo mediaInfo = mediaList.get(i);
                    // Keeps only items whose type equals mediaType, or every item when mediaType
                    // is "all". Each kept item is wrapped as ALBUM_ITEM_TYPE.
                    if (mediaType.equals(mediaInfo.type) || mediaType.equals("all")) {
                        VideoDataItem dataItem = new VideoDataItem();
                        dataItem.type = ALBUM_ITEM_TYPE;
                        dataItem.mediaInfo = mediaInfo;
                        newList.add(dataItem);
                    }
                }


                bgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList != loading) {
                            return;
                        }
                        dataList = newList;
                        isAdapterReady = true;
                        adapter.notifyDataSetChanged();
                        // After filtering, an empty result shows the hint panel. The text depends
                        // on mediaType, and any other value keeps the generic text.
                        if (CheckUtils.isEmptyList(dataList)) {
                            clHint.setVisibility(View.VISIBLE);
                            tvHint.setText("没有内容");
                            if (CheckUtils.isNotEmptyText(mediaType)) {
                                switch (mediaType) {
                                    case "photo":
                                        tvHint.setText("没有照片");
                                        break;
                                    case "video":
                                        tvHint.setText("没有视频");
                                        break;
                                    case "all":
                                        tvHint.setText("没有内容");
                                        break;
                                }
                            }
                        } else {
                            clHint.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }


    /**
     * Binds dataList to cells of one layout. Photos get a selection corner and a count badge.
     * Videos get a duration label and, when needed, an asynchronous thumbnail load.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        public AlbumAdapter() {
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Reads the item by the holder's current adapter position, not the position argument.
            // That argument is still used below as the thumbnail task's key.
            VideoDataItem dataItem = dataList.get(holder.getAdapterPosition());
            if (dataItem.type == ALBUM_TITLE_TYPE) {         //暂不支持显示标题
                return;
            }

            holder.dataItem = dataItem;
            holder.position = holder.getAdapterPosition();
            // Recycled cells may still show another item's image, so the placeholder is set before
            // any load starts.
            holder.coverImage.setImageResource(DrawableIds.album_placeholder);

            if ("photo".equals(dataItem.mediaInfo.type)) {

                holder.fl_selectContainer.setVisibility(View.VISIBLE);
                holder.tv_duration.setVisibility(View.GONE);

                ImageLoader.loadImage(getActivity(), dataItem.mediaInfo.imagePath, itemWidth, itemWidth, DrawableIds.album_placeholder, holder.coverImage);

                // selectNum > 0 means the photo is selected. The badge shows its 1-based order in
                // selectMediaList.
                holder.selectCoverV.setVisibility(dataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCountTv.setVisibility(dataItem.mediaInfo.selectNum > 0 ? View.VISIBLE : View.GONE);
                holder.selectCountTv.setText(dataItem.mediaInfo.selectNum + "");
            } else if ("video".equals(dataItem.mediaInfo.type)) {
                holder.fl_selectContainer.setVisibility(View.GONE);


                // The cover and duration are used directly only when both are known. Otherwise
                // metadata is loaded below.
                if (CheckUtils.isNotEmptyText(dataItem.mediaInfo.imagePath) && dataItem.mediaInfo.duration > 0.0F) {
                    ImageLoader.loadImage(getActivity(), dataItem.mediaInfo.imagePath, itemWidth, itemWidth, DrawableIds.album_placeholder, holder.coverImage);

                    holder.tv_duration.setVisibility(View.VISIBLE);
                    // The duration is rounded to whole seconds and shown as mm:ss. For example,
                    // 125.4 rounds to 125 and shows "02:05".
                    int duration = Math.round(dataItem.mediaInfo.duration);
                    holder.tv_duration.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                } else {
                    // Loads the video metadata synchronously during binding, then checks again
                    // whether a cover and a duration are now available.
                    MediaInfoHelper.loadVideoInfo(dataItem.mediaInfo, false);
                    if (CheckUtils.isNotEmptyText(dataItem.mediaInfo.imagePath) && dataItem.mediaInfo.duration > 0.0F) {
                        ImageLoader.loadImage(getActivity(), dataItem.mediaInfo.imagePath, itemWidth, itemWidth, DrawableIds.album_placeholder, holder.coverImage);
                        holder.tv_duration.setVisibility(View.VISIBLE);
                        int duration = Math.round(dataItem.mediaInfo.duration);
                        holder.tv_duration.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        // An unreadable video keeps the placeholder. A readable one without a
                        // cover goes to the background ThumbnailLoader.
                        if (!dataItem.mediaInfo.videoAvaiable) {
                            Glide.with(getActivity()).load(DrawableIds.album_placeholder).into(holder.coverImage);
                        } else {

                            // The loader and its single callback are created lazily on the first
                            // video that needs one. loadVisibleThumbnails does nothing until this
                            // has happened.
                            if (thumbnailLoader == null) {
                                thumbnailLoader = new ThumbnailLoader();
                                loadCallback = new ThumbnailLoader.LoadCallback() {
                                    @Override
                                    public void onLoaded(int id) {

                                        // The loader reports an id, which the callback treats as
                                        // an adapter position. The refresh is posted through the
                                        // app-wide handler and skipped once the views are gone.
                                        AppContext.instance.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (rvMediaList == null || adapter == null) {
                                                    return;
                                                }
                                                adapter.notifyItemChanged(id);
                                            }
                                        });
                                    }
                                };
                            }
                            ThumbnailLoader.LoadTask loadTask = new ThumbnailLoader.LoadTask(dataItem.mediaInfo, position, loadCallback);

                            // Positions 0 to 19 are submitted immediately. Later positions go
                            // through schedule with their position.
                            if (position < 20) {
                                thumbnailLoader.submit(loadTask);
                            } else {
                                thumbnailLoader.schedule(position, loadTask);
                            }
                        }

                    }
                }

            }
            // After a first pick fixes currentType, cells of the other type get an overlay. Taps
            // on their selection corner return early in onClick.
            if (CheckUtils.isNotEmptyText(MediaSingleInstance.INSTANCE.currentType) && !MediaSingleInstance.INSTANCE.currentType.equals(dataItem.mediaInfo.type)) {
                holder.cover_view.setVisibility(View.VISIBLE);
            } else {
                holder.cover_view.setVisibility(View.GONE);
            }
        }

        /**
         * Every view type uses the same layout, so viewType is ignored.
         */
        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View ret = LayoutInflater.from(getContext()).inflate(LayoutIds.item_album_media, parent, false);
            return new MediaViewHolder(ret);

        }

        @Override
        public int getItemCount() {
            // Treats a null or empty dataList as zero items, so the grid is empty until the first
            // load arrives.
            return (CheckUtils.isNotEmptyList(dataList)) ? dataList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads dataList directly, so position must be in range of the current list.
            return dataList.get(position).type;
        }

    }

    /**
     * 相册中的单个媒体条目
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView coverImage;
        public FrameLayout selectCoverV;
        public FrameLayout fl_selectContainer;
        public TextView selectCountTv;
        public TextView tv_duration;
        public View cover_view;
        /**
         * dataItem and position are set on each bind. The click handler reads them to find the
         * item and the cell to refresh.
         */
        public VideoDataItem dataItem;
        public int position;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // Makes the clickable root a square of itemWidth pixels, matching the grid column
            // width.
            View rootView = itemView.findViewById(ViewIds.root_view);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = itemWidth;
            rootView.setLayoutParams(layoutParams);
            rootView.setOnClickListener(this);

            coverImage = (ImageView) itemView.findViewById(ViewIds.iv_cover);
            selectCoverV = (FrameLayout) itemView.findViewById(ViewIds.fl_select_cover);
            ViewGroup.LayoutParams selectCoverLayoutParams = selectCoverV.getLayoutParams();
            layoutParams.height = layoutParams.width = itemWidth;
            selectCoverV.setLayoutParams(selectCoverLayoutParams);

            fl_selectContainer = (FrameLayout) itemView.findViewById(ViewIds.fl_select_container);
            // Clicks on the root open a preview or the crop screen. Clicks on the selection corner
            // select or deselect in place.
            fl_selectContainer.setOnClickListener(this);
            selectCountTv = (TextView) itemView.findViewById(ViewIds.tv_select_count);
            tv_duration = (TextView) itemView.findViewById(ViewIds.tv_duration);
            cover_view = itemView.findViewById(ViewIds.cover_view);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.root_view) {
                // The shared selection containers are created on first use. Once selectMediaList
                // reaches maxSelectCount, no preview or crop screen opens.
                if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                    MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                }
                if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                    MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= MediaSingleInstance.INSTANCE.maxSelectCount) {
                    ToastUtils.r("最多选择"+MediaSingleInstance.INSTANCE.maxSelectCount+"个图片");
                    return;
                }
                // Remembered so the SelectPhotoAndVideoEvent handler knows which item the preview
                // or crop result belongs to.
                currentMedia = dataItem.mediaInfo;
                currentPosition = position;

                switch (dataItem.mediaInfo.type) {
                    case "photo":
                        PhotoPreviewActivity.showActivity(getActivity(), currentMedia.imagePath,false);
                        break;
                    case "video":

                        // Videos shorter than minVideoDuration seconds are refused before the crop
                        // screen opens.
                        if(dataItem.mediaInfo.duration < MediaSingleInstance.INSTANCE.minVideoDuration){
                            ToastUtils.r("不能选择小于" + MediaSingleInstance.INSTANCE.minVideoDuration + "s的视频");
                            return;
                        }

                        if (!dataItem.mediaInfo.videoAvaiable) {
                            if (getActivity() != null) {
                                showMessageDialog(getActivity(), "该视频无法解析");
                            }
                        } else {
                            VideoCropActivity.showActivity(getActivity(),
                                    currentMedia.videoPath,
                                    currentMedia.videoClipStart, currentMedia.videoClipEnd,
                                    currentMedia.viewRotateDegree, currentMedia.videoDegree,
                                    currentMedia.videoTop,false,false
                            );
                        }
                        break;
                }

            } else if (id == ViewIds.fl_select_container) {
                // A selected item is removed from its bucket list and from selectMediaList. Later
                // items are renumbered so the numbers stay continuous.
                if (dataItem.mediaInfo.selectNum > 0) {
                    LogUtils2.debug(TAG, "onClick fl_selectContainer");

                    if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                        List<MediaInfo> bucketMediaList = MediaSingleInstance.INSTANCE.selectedMediaMap.get(dataItem.mediaInfo.bucket);
                        if (CheckUtils.isNotEmptyList(bucketMediaList)) {
                            bucketMediaList.remove(dataItem.mediaInfo);
                        }
                    }
                    // Starting at index selectNum skips every item before the removed one. For
                    // example, in [A(1), B(2), C(3)], removing B starts at index 2, so C becomes 2
                    // and B is then removed.
                    for (int i = dataItem.mediaInfo.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                        MediaInfo item = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                        if (item.selectNum > 0) {
                            item.selectNum -= 1;
                        }
                    }
                    MediaSingleInstance.INSTANCE.selectMediaList.remove(dataItem.mediaInfo);
                    dataItem.mediaInfo.selectNum = 0;
                    // Clears the pending target so a later event cannot re-add an item that was
                    // just deselected.
                    if (currentMedia == dataItem.mediaInfo) {
                        currentMedia = null;
                    }
                    // With no fixed selectType and nothing selected, the type lock is lifted so
                    // both photos and videos become selectable again.
                    if (CheckUtils.isEmptyText(MediaSingleInstance.INSTANCE.selectType) && MediaSingleInstance.INSTANCE.selectMediaList.size() == 0) {
                        MediaSingleInstance.INSTANCE.currentType = "";
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    LogUtils2.debug(TAG, "onClick root_view");

                    // While one type is locked in, taps on the other type are ignored.
                    if (CheckUtils.isNotEmptyText(MediaSingleInstance.INSTANCE.currentType) && !MediaSingleInstance.INSTANCE.currentType.equals(dataItem.mediaInfo.type)) {
                        return;
                    }
                    if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                        MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<>();
                    }
                    if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                        MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<>();
                    } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= MediaSingleInstance.INSTANCE.maxSelectCount) {
                        ToastUtils.r("最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                        return;
                    }
                    // Photos are selected immediately. Videos only open the crop screen, and their
                    // selection completes in the SelectPhotoAndVideoEvent handler.
                    if (dataItem.mediaInfo.type.equals("photo")) {
                        MediaSingleInstance.INSTANCE.selectMediaList.add(dataItem.mediaInfo);
                        MediaSingleInstance.INSTANCE.currentType = "photo";

                        if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                            List<MediaInfo> bucketMediaList = MediaSingleInstance.INSTANCE.selectedMediaMap.get(dataItem.mediaInfo.bucket);
                            if (bucketMediaList == null) {
                                bucketMediaList = new ArrayList<>();
                                MediaSingleInstance.INSTANCE.selectedMediaMap.put(dataItem.mediaInfo.bucket, bucketMediaList);
                            }
                            bucketMediaList.add(dataItem.mediaInfo);
                        }
                        // Appending first makes the new selectNum equal the list size. For
                        // example, a third pick gets 3.
                        dataItem.mediaInfo.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                        selectCoverV.setVisibility(View.VISIBLE);
                        selectCountTv.setText(dataItem.mediaInfo.selectNum + "");


                    } else {
                        if(dataItem.mediaInfo.duration < MediaSingleInstance.INSTANCE.minVideoDuration){
                            ToastUtils.r("不能选择小于" + MediaSingleInstance.INSTANCE.minVideoDuration + "s的视频");
                            return;
                        }

                        // Videos whose width times height exceeds 2088960 pixels are refused on
                        // API levels below 23 (M).
                        if (dataItem.mediaInfo.width * dataItem.mediaInfo.height > 2088960
                                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                && getActivity() != null) {
                            ToastUtils.r("您的手机暂不支持选择该视频");
                            return;
                        } else {

                            if (!dataItem.mediaInfo.videoAvaiable) {
                                if (getActivity() != null) {
                                    ToastUtils.r("该视频无法解析");
                                }
                                return;
                            } else {
                                currentMedia = dataItem.mediaInfo;
                                currentPosition = position;
                                VideoCropActivity.showActivity(getActivity(),
                                        currentMedia.videoPath,
                                        currentMedia.videoClipStart, currentMedia.videoClipEnd,
                                        currentMedia.viewRotateDegree, currentMedia.videoDegree,
                                        currentMedia.videoTop,false,false
                                );
                            }

                        }
                    }

                    // The first selection sets currentType and changes the overlay on every
                    // other-type cell, so the whole grid is refreshed. Later picks refresh only
                    // this cell.
                    if (MediaSingleInstance.INSTANCE.selectMediaList.size() == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemChanged(position);
                    }

                }
            }
        }
    }

    /**
     * Shows a message with only a confirm action. It cannot be dismissed by back or by an outside
     * tap.
     */
    public final void showMessageDialog(Activity activity, String msg) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(msg);
        dialog.setShowCancel(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called when scrolling stops. It asks the ThumbnailLoader to load available videos in the
     * visible range that still lack a cover or a duration, using their adapter positions.
     */
    public final void loadVisibleThumbnails() {
        if (linearLayoutManager != null) {
            int firstCompletelyVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
            int lastCompletelyVisiblePos = linearLayoutManager.findLastVisibleItemPosition();
            // Runs only when more than one position is visible and a video bind has already
            // created the loader.
            if (lastCompletelyVisiblePos > firstCompletelyVisiblePos && thumbnailLoader != null) {

                for (int i = firstCompletelyVisiblePos; i <= lastCompletelyVisiblePos; i++) {
                    VideoDataItem dataItem = dataList.get(i);
                    if (dataItem.mediaInfo == null) {
                        continue;
                    }
                    if ("video".equals(dataItem.mediaInfo.type)) {
                        if (!dataItem.mediaInfo.videoAvaiable) {
                            continue;
                        }

                        // 缺少封面或时长的视频重新加载
                        if (!CheckUtils.isNotEmptyText(dataItem.mediaInfo.imagePath) || dataItem.mediaInfo.duration <= 0.0F) {
                            thumbnailLoader.requestLoad(i);
                        }

                    }
                }
            }
        }
    }


    //选择视频或图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent selectPhotoAndVideoEvent) {
        // Receives the result of a preview or crop screen and finishes selecting currentMedia.
        final String type = selectPhotoAndVideoEvent.type;
        // A "scrolltoTop" message scrolls back to the first cell, whether or not a pick is
        // pending.
        if ("scrolltoTop".equals(selectPhotoAndVideoEvent.getMsg())) {
            rvMediaList.scrollToPosition(0);
        }
        // Without a pending target from onClick, nothing is selected. selectMediaList is non-null
        // whenever currentMedia is set, because onClick creates it first.
        if (currentMedia == null) {
            return;
        }

        // The assignment stores the event's type in currentType before testing it. Only a video
        // result copies the crop range, rotation, size, duration and file path into the item.
        if ("video".equals(MediaSingleInstance.INSTANCE.currentType = type)) {
            currentMedia.videoTempPath = null;
            currentMedia.imageTempPath = selectPhotoAndVideoEvent.videoThumbPath;
            currentMedia.viewRotateDegree = selectPhotoAndVideoEvent.videoRotateDegree;
            currentMedia.videoClipStart = selectPhotoAndVideoEvent.start;
            currentMedia.videoClipEnd = selectPhotoAndVideoEvent.end;
            currentMedia.videoDegree = selectPhotoAndVideoEvent.videoDegree;
            currentMedia.width = selectPhotoAndVideoEvent.videoWidth;
            currentMedia.height = selectPhotoAndVideoEvent.videoHeight;
            currentMedia.duration = selectPhotoAndVideoEvent.videoDuration;
            currentMedia.videoTop = selectPhotoAndVideoEvent.videoTop;
            currentMedia.videoPath = selectPhotoAndVideoEvent.videoFilepath;

        }
        // The contains check makes a repeated event for the same item a no-op. A new item is
        // appended, added to its bucket list, and numbered by list size.
        if (!MediaSingleInstance.INSTANCE.selectMediaList.contains(currentMedia)) {
            MediaSingleInstance.INSTANCE.selectMediaList.add(currentMedia);
            if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                List<MediaInfo> bucketMediaList = MediaSingleInstance.INSTANCE.selectedMediaMap.get(currentMedia.bucket);
                if (bucketMediaList == null) {
                    bucketMediaList = new ArrayList<>();
                    MediaSingleInstance.INSTANCE.selectedMediaMap.put(currentMedia.bucket, bucketMediaList);
                }
                bucketMediaList.add(currentMedia);
            }
            currentMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();


            // A video pick is passed to the activity's selectVideo, and the grid is not refreshed
            // here.
            if ("video".equals(type)) {
                ((AlbumSelectActivity) getActivity()).selectVideo();
            } else {
                if (adapter != null) {

                    // A photo that is not the first pick refreshes only its own cell. The first
                    // pick refreshes everything because the type lock has just been set.
                    if (currentMedia.selectNum > 1) {
                        adapter.notifyItemChanged(currentPosition);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

}
