/*
 * Shows the photos and videos of one bucket in a three-column grid and lets the user pick them,
 * keeping the picks in the shared MediaSingleInstance singleton. loadMediaList waits on a worker
 * thread until the hosting AlbumSelectActivity reports that its media scan is finished. It then
 * filters the bucket's list by mediaType and hands the result to the main thread, where
 * AlbumAdapter binds it. Video covers that are still missing are produced through ThumbnailLoader,
 * and the visible rows are requested again whenever scrolling stops. Tapping a cell opens a photo
 * preview or the video crop screen, and the result comes back as a SelectPhotoAndVideoEvent that
 * relies on currentMedia and currentPosition having been set by that tap.
 */
package cn.galvivo.module_publish.fragment;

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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.basics.BaseFragment;
import cn.galvivo.module_publish.activity.AlbumSelectActivity;
import cn.galvivo.module_publish.activity.PhotoPreviewActivity;
import cn.galvivo.module_publish.activity.VideoCropActivity;
import cn.galvivo.module_publish.itemdecoration.AlbumDecoration;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.VideoDataItem;
import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import res.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.text.TextHolder;
import app.dialog.CommonDialog;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.Logger;
import app.util.StringUtils;

import com.bumptech.glide.Glide;

import app.media.MediaInfoHelper;
import app.media.ThumbnailLoader;

import app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class AlbumSelectFragment extends BaseFragment {
    public static String logTag = "AlbumSelectFragment ===============";

    /**
     * Compared in loadMediaList: "all" keeps every item, and any other value keeps only items
     * whose type equals it. It must not be null, because equals is called on it for every item.
     */
    public String mediaType = "";

    /**
     * A null or empty value, or the fixed label checked in loadMediaList, selects the whole
     * date-sorted list. Any other value is the key into mediaInfoMapByBucket. TextHolder events
     * replace it.
     */
    public String bucketName;

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Side length in pixels of each square cell. It is computed once in onCreateView and read by
     * every view holder constructor.
     */
    public int itemSize;
    /**
     * Set once a load reaches the main thread with items. Until then setUserVisibleHint does not
     * rebind.
     */
    public boolean dataLoaded;
    /**
     * Bound to the looper of the thread that creates the fragment; loadMediaList posts its results
     * through it.
     */
    public Handler mainHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    public ConstraintLayout emptyLayout;
    public TextView emptyText;

    public Map<String, List<MediaInfo>> mediaInfoMap = new HashMap<>();
    public AlbumAdapter adapter;
    public List<Object> itemList = new ArrayList<>();

    public static int typeHeader = 1;
    public static int typeMedia = 2;
    /**
     * Rows shown by the adapter. Each loadMediaList replaces this with a new list, and the
     * identity of that list is how stale loads are recognised. A null value counts as empty in
     * getItemCount.
     */
    public List<VideoDataItem> displayItems;

    /**
     * Item and adapter position of the last cell opened for preview or crop. The
     * SelectPhotoAndVideoEvent handler applies its result to these two fields.
     */
    public MediaInfo currentMedia;
    public int currentPosition;
    /**
     * Created lazily by the first video bind that needs a generated thumbnail, together with one
     * callback shared by all tasks.
     */
    public ThumbnailLoader thumbLoader;
    public ThumbnailLoader.ThumbnailCallback thumbCallback;

    /**
     * mediaType and bucketName are set directly as fields on the new fragment.
     */
    public static AlbumSelectFragment newInstance(String mediaType, String bucketName) {
        AlbumSelectFragment fragment = new AlbumSelectFragment();
        fragment.mediaType = mediaType;
        fragment.bucketName = bucketName;
        return fragment;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_album_select, container, false);

        // Screen width minus 4dp, split into three columns. For example, on a 1080px screen where
        // 4dp is 12px, each cell is (1080 - 12) / 3 = 356px.
        itemSize = (getResources().getDisplayMetrics().widthPixels -
                DensityUtils.dp2px(4f)) / 3;
        //  初始化
        initViews(view);
        // initViews must run first, because loadMediaList notifies the adapter that initViews
        // creates.
        loadMediaList();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder textHolder) {
        bucketName = textHolder.text;
        loadMediaList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebinds every cell when the page becomes visible again after loading, so selection
        // numbers and overlays changed from elsewhere are redrawn.
        if (isVisibleToUser && dataLoaded && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void initViews(View view) {
        recyclerView = view.findViewById(ViewIds.album_select_fragment_recycler_view);
        //  构建视图
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Thumbnail tasks deferred through schedule are picked up here, via
                // requestVisibleThumbs, once scrolling settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestVisibleThumbs();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new AlbumDecoration());
        emptyText = view.findViewById(ViewIds.fragment_album_select_empty_text);
        emptyLayout = view.findViewById(ViewIds.fragment_album_select_empty_layout);
    }


    public final void loadMediaList() {
        // A fresh list is created before the worker thread loads the items, and the adapter is told
        // immediately so the grid empties while the new bucket loads.
        final List<VideoDataItem> target = new ArrayList<>();
        displayItems = target;
        adapter.notifyDataSetChanged();
        // Items are gathered off the main thread in this separate list and copied into target only
        // on the main thread, so the adapter never reads a list that is being filled.
        final List<VideoDataItem> loaded = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaInfo> mediaList = null;
                AlbumSelectActivity act = (AlbumSelectActivity) getActivity();
                // Polls every 200 ms until the activity's mLoadFinish flag is set, after which the
                // shared lists in MediaSingleInstance are read. An interrupt is only printed, and
                // the wait goes on.
                while (!act.mLoadFinish) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A named bucket is looked up in the per-bucket map, unless it equals the fixed
                // label, which, like an empty name, uses the whole date-descending list.
                if (StringUtils.isNotEmpty(bucketName)) {
                    if (bucketName.equals("全部")) {
                        mediaList = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                    } else if (MediaSingleInstance.INSTANCE.mediaInfoMapByBucket != null) {
                        mediaList = MediaSingleInstance.INSTANCE.mediaInfoMapByBucket.get(bucketName);
                    }
                } else {
                    mediaList = MediaSingleInstance.INSTANCE.mediaListByDateDesc;
                }

                // With nothing to show, the thread ends without posting. dataLoaded and the empty
                // layout are then left as they were.
                if (StringUtils.isEmptyCollection(mediaList)) {
                    return;
                }

                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo mi = mediaList.get(i);
                    // Keeps items whose type matches mediaType, or every item when mediaType is
                    // "all"; each kept item is wrapped as a typeMedia row.
                    if (mediaType.equals(mi.type) || mediaType.equals("all")) {
                        VideoDataItem dataItem = new VideoDataItem();
                        dataItem.type = typeMedia;
                        dataItem.mediaInfo = mi;
                        loaded.add(dataItem);
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If loadMediaList ran again while this thread worked, displayItems now
                        // points at a newer list and this result is dropped. Switching quickly
                        // from bucket A to B therefore leaves only B's items on screen.
                        if (displayItems != target) {
                            return;
                        }
                        target.addAll(loaded);
                        dataLoaded = true;
                        adapter.notifyDataSetChanged();

                        // The empty text depends on mediaType: a generic message for "all" or any
                        // unknown value, and type-specific messages for "video" and "photo".
                        if(StringUtils.isEmptyCollection(displayItems)){
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText("没有内容");
                            if (StringUtils.isNotEmpty(mediaType)){
                                switch (mediaType){
                                    case "all":{
                                        emptyText.setText("没有内容");
                                        break;
                                    }
                                    case "video":{
                                        emptyText.setText("没有视频");
                                        break;
                                    }
                                    case "photo":{
                                        emptyText.setText("没有照片");
                                        break;
                                    }
                                }
                            }
                        }else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Walks the visible positions and calls runPending for each available video that lacks a cover
     * path or a positive duration. It passes the position, the same key that bind uses with
     * schedule.
     */
    public final void requestVisibleThumbs() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Needs at least two visible rows and an existing loader; the loader exists only after
            // some video needed a generated thumbnail.
            if (lastVisibleItem > firstVisibleItem && thumbLoader != null) {
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    MediaInfo item = displayItems.get(i).mediaInfo;
                    if (item != null && "video".equals(item.type) && item.videoAvaiable) {
                        // 有封面或者已经提取过，就不再请求
                        if (StringUtils.isNotEmpty(item.imagePath) && item.duration > 0) {
                            continue;
                        }
                        thumbLoader.runPending(i);
                    }
                }
            }
        }
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumItemViewHolder> {

        /**
         * The view type is the row's own type field, either typeHeader or typeMedia.
         */
        @Override
        public int getItemViewType(int position) {
            return displayItems.get(position).type;
        }

        @NonNull
        @Override
        public AlbumItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(LayoutIds.item_album, parent, false);
            return new AlbumItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumItemViewHolder holder, int position) {
            // Reads the row at the holder's current adapter position rather than the position
            // argument.
            VideoDataItem dataItem = displayItems.get(holder.getAdapterPosition());
            if (dataItem.type == typeHeader) {
                //  头部视图
                return;
            } else {
                holder.dataItem = dataItem;
                // Kept on the holder so the click handler can refresh just this cell, and can
                // store it as currentPosition.
                holder.adapterPosition = holder.getAdapterPosition();
                ImageView imgView = holder.thumbView;
                // Resets to the default picture first, so a recycled cell never shows the previous
                // item's image while the new one loads.
                imgView.setImageResource(DrawableIds.ic_default_pic);
                if ("photo".equals(dataItem.mediaInfo.type)) {
                    //  显示相关图标等
                    holder.selectContainer.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.GONE);
                    ImageLoader.loadPlaceholder(getActivity(),
                            dataItem.mediaInfo.imagePath, DrawableIds.ic_default_pic, holder.thumbView);
                    holder.checkedContainer.setVisibility(dataItem.mediaInfo.selectNum > 0 ?
                            View.VISIBLE : View.GONE);
                    holder.selectNumText.setVisibility(dataItem.mediaInfo.selectNum > 0 ?
                            View.VISIBLE : View.GONE);
                    holder.selectNumText.setText(dataItem.mediaInfo.selectNum + "");
                } else if ("video".equals(dataItem.mediaInfo.type)) {
                    //  视频显示时长
                    holder.selectContainer.setVisibility(View.GONE);
                    holder.checkedContainer.setVisibility(View.GONE);
                    holder.selectNumText.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(dataItem.mediaInfo.imagePath) && dataItem.mediaInfo.duration > 0) {
                        ImageLoader.loadPlaceholder(getActivity(),
                                dataItem.mediaInfo.imagePath, DrawableIds.ic_default_pic, holder.thumbView);
                        holder.durationText.setVisibility(View.VISIBLE);
                        // Duration is rounded and shown as minutes and seconds; for example, 125.4
                        // rounds to 125 and shows as 02:05.
                        int duration = Math.round(dataItem.mediaInfo.duration);
                        holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                    } else {
                        // When cover or duration is missing, MediaInfoHelper is asked to fill
                        // them, and the same check is repeated on the result.
                        MediaInfoHelper.fillVideoInfo(dataItem.mediaInfo, false);
                        if (StringUtils.isNotEmpty(dataItem.mediaInfo.imagePath) && dataItem.mediaInfo.duration > 0) {
                            ImageLoader.loadPlaceholder(getActivity(),
                                    dataItem.mediaInfo.imagePath, DrawableIds.ic_default_pic, holder.thumbView);
                            holder.durationText.setVisibility(View.VISIBLE);
                            int duration = Math.round(dataItem.mediaInfo.duration);
                            holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
                        } else {
                            // 至少显示特定图表
                            if (!dataItem.mediaInfo.videoAvaiable) {
                                // A video that cannot be read only gets the default picture, and
                                // no thumbnail task is created for it.
                                Glide.with(getActivity())
                                        .load(DrawableIds.ic_default_pic)
                                        .into(holder.thumbView);
                            } else {
                                // The loader and its callback are created once and reused by every
                                // later video bind.
                                if (thumbLoader == null) {
                                    thumbLoader = new ThumbnailLoader();
                                    thumbCallback = new ThumbnailLoader.ThumbnailCallback() {
                                        @Override
                                        public void onComplete(int position) {
                                            // Completion may arrive off the main thread, so the
                                            // cell refresh is posted to the app's main handler and
                                            // skipped once the list or adapter is gone.
                                            AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (recyclerView != null
                                                            && adapter != null) {

                                                        adapter.notifyItemChanged(position);
                                                    }
                                                }
                                            });
                                        }
                                    };
                                }
                                final ThumbnailLoader.ThumbnailTask task = new ThumbnailLoader.ThumbnailTask(
                                        dataItem.mediaInfo, position, thumbCallback);
                                // The first 20 positions, roughly the first screens, are submitted
                                // at once. Later positions are scheduled under their position and
                                // started by runPending in requestVisibleThumbs.
                                if (position < 20) {
                                    thumbLoader.submit(task);
                                } else {
                                    thumbLoader.schedule(position, task);
                                }
                            }
                        }
                    }
                }
            }

            MediaSingleInstance selectMediaInstan = MediaSingleInstance.INSTANCE;
            //如果存在已选中的数据类型和显示的类型不同，那么遮罩置灰处理
            if (StringUtils.isNotEmpty(selectMediaInstan.currentType) &&
                    !selectMediaInstan.currentType.equals(dataItem.mediaInfo.type)) {
                holder.rootView.setVisibility(View.VISIBLE);
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty displayItems gives zero rows, so binding before the first load is
            // harmless.
            if (StringUtils.isNotEmptyCollection(displayItems)) {
                return displayItems.size();
            }
            return 0;
        }
    }

    /**
     * Lets the host activity recompute its next button after a selection change. Nothing happens
     * if the fragment is detached or hosted elsewhere.
     */
    public final void refreshNextButton() {
        FragmentActivity act = getActivity();
        if (act instanceof AlbumSelectActivity) {
            AlbumSelectActivity albumSelectActivity = (AlbumSelectActivity) act;
            albumSelectActivity.refreshNextButtonState();
        }
    }

    public final void showErrorDialog(Activity activity, String msg) {
        // The dialog has no cancel button and cannot be dismissed by back or an outside tap, so
        // the user must acknowledge the message.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(msg);
        dialog.setShowCancel(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public class AlbumItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootLayout;
        public ImageView thumbView;
        public FrameLayout checkedContainer;
        public FrameLayout selectContainer;
        public TextView selectNumText;
        public TextView durationText;
        public View rootView;

        public VideoDataItem dataItem;
        public int adapterPosition;

        /**
         * Squares each cell to itemSize and sizes the select area to half its width and height.
         * With itemSize 356, the select area is 178 by 178.
         */
        public AlbumItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(ViewIds.album_list_item_layout);
            //  动态设置图片大小
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = itemSize;
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setOnClickListener(this);
            thumbView = itemView.findViewById(ViewIds.item_album_iv);
            checkedContainer = itemView.findViewById(ViewIds.album_list_fl_notify_container);
            ViewGroup.LayoutParams checkedParams = checkedContainer.getLayoutParams();
            layoutParams.height = layoutParams.width = itemSize;
            checkedContainer.setLayoutParams(checkedParams);
            selectContainer = itemView.findViewById(ViewIds.album_list_fl_selectContainer);
            selectContainer.setOnClickListener(this);
            layoutParams = selectContainer.getLayoutParams();
            layoutParams.width = itemSize / 2;
            layoutParams.height = itemSize / 2;
            selectContainer.setLayoutParams(layoutParams);
            selectNumText = itemView.findViewById(ViewIds.item_album_unNotify);
            durationText = itemView.findViewById(ViewIds.album_list_tv_duration);
            rootView = itemView.findViewById(ViewIds.rootView);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on the cell body opens a preview or crop screen, but only while the selection
            // limit has not been reached.
            if (id == ViewIds.album_list_item_layout) {
                if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                    MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<String, List<MediaInfo>>();
                }
                if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                    MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<MediaInfo>();
                } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= MediaSingleInstance.INSTANCE.maxSelectCount) {
                    ToastUtils.showShort("最多选择" + MediaSingleInstance.INSTANCE.maxSelectCount + "个图片");
                    return;
                }

                // Remembered so that the event returning from the preview or crop screen knows
                // which item and cell to update.
                currentMedia = dataItem.mediaInfo;
                currentPosition = adapterPosition;
                switch (dataItem.mediaInfo.type) {
                    case "photo": {
                        PhotoPreviewActivity.showActivity(getActivity(), currentMedia.imagePath, currentMedia.selectNum > 0, false);
                        break;
                    }
                    case "video": {
                        //  只能选择不短于最小时长的视频
                        if (dataItem.mediaInfo.duration < MediaSingleInstance.INSTANCE.minVideoDuration) {
                            ToastUtils.showShort("不能选择小于" + MediaSingleInstance.INSTANCE.minVideoDuration + "s的视频");
                            return;
                        }
                        if (!dataItem.mediaInfo.videoAvaiable) {
                            if (getActivity() != null) {
                                showErrorDialog(getActivity(), "该视频无法解析");
                            }
                            return;
                        }
                        VideoCropActivity.showActivity(getActivity(), currentMedia.videoPath,
                                currentMedia.videoClipStart,
                                currentMedia.videoClipEnd,
                                currentMedia.viewRotateDegree,
                                currentMedia.videoDegree,
                                currentMedia.videoTop,
                                false,
                                false);
                        break;
                    }
                }
            } else if (id == ViewIds.album_list_fl_selectContainer) {
                // A positive selectNum means the item is already picked, so tapping the badge
                // removes it from its bucket list and from selectMediaList.
                if (dataItem.mediaInfo.selectNum > 0) {
                    Logger.logWithTag(logTag, "onClick fl_selectContainer");
                    //  已经被选中了
                    //  移除它
                    if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                        MediaSingleInstance selectMediaInstan = MediaSingleInstance.INSTANCE;
                        List<MediaInfo> list = selectMediaInstan.selectedMediaMap.get(dataItem.mediaInfo.bucket);
                        if (StringUtils.isNotEmptyCollection(list)) {
                            list.remove(dataItem.mediaInfo);
                        }
                    }
                    // Renumbers the items after the removed one. With ranks 1, 2 and 3, removing
                    // rank 2 starts at index 2, so the item ranked 3 becomes 2; the removal from
                    // the list follows.
                    for (int i = dataItem.mediaInfo.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                        MediaInfo selectMediaInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                        if (selectMediaInfo.selectNum > 0) {
                            selectMediaInfo.selectNum--;
                        }
                    }
                    MediaSingleInstance.INSTANCE.selectMediaList.remove(dataItem.mediaInfo);

                    dataItem.mediaInfo.selectNum = 0;
                    // When no fixed selectType is set and nothing remains selected, currentType is
                    // cleared, so both types become selectable and all overlays disappear.
                    if (StringUtils.isEmpty(MediaSingleInstance.INSTANCE.selectType) && MediaSingleInstance.INSTANCE.selectMediaList.size() == 0) {
                        MediaSingleInstance.INSTANCE.currentType = "";
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.logWithTag(logTag, "onClick root_view");
                    //  不加检测 "" 的话，无法选中其他类型文件
                    if (StringUtils.isNotEmpty(MediaSingleInstance.INSTANCE.currentType) && !MediaSingleInstance.INSTANCE.currentType.equals(dataItem.mediaInfo.type)) {
                        //  如果已经有选中的类型，那么就不能再选择类型了
                        return;
                    }

                    // The map and the list are created lazily on the first selection, and the
                    // selection limit is checked before anything is added.
                    if (MediaSingleInstance.INSTANCE.selectedMediaMap == null) {
                        MediaSingleInstance.INSTANCE.selectedMediaMap = new HashMap<String, List<MediaInfo>>();
                    }

                    if (MediaSingleInstance.INSTANCE.selectMediaList == null) {
                        MediaSingleInstance.INSTANCE.selectMediaList = new ArrayList<MediaInfo>();
                    } else if (MediaSingleInstance.INSTANCE.selectMediaList.size() >= MediaSingleInstance.INSTANCE.maxSelectCount) {
                        ToastUtils.showShort("最多选择" + MediaSingleInstance.INSTANCE.maxSelectCount + "个图片");
                        return;
                    }

                    // Photos are selected in place: appended to selectMediaList and to their
                    // bucket's list, then numbered by the new list size, so the third pick gets 3.
                    if (dataItem.mediaInfo.type.equals("photo")) {
                        MediaSingleInstance.INSTANCE.selectMediaList.add(dataItem.mediaInfo);
                        MediaSingleInstance.INSTANCE.currentType = "photo";

                        if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                            List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(dataItem.mediaInfo.bucket);
                            if (list == null) {
                                list = new ArrayList<>();
                                MediaSingleInstance.INSTANCE.selectedMediaMap.put(dataItem.mediaInfo.bucket, list);
                            }
                            list.add(dataItem.mediaInfo);
                        }

                        dataItem.mediaInfo.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                        checkedContainer.setVisibility(View.VISIBLE);
                        selectNumText.setText(dataItem.mediaInfo.selectNum + "");
                    } else {
                        //  同上的条件，只能选择不短于最小时长的视频
                        if (dataItem.mediaInfo.duration < MediaSingleInstance.INSTANCE.minVideoDuration) {
                            ToastUtils.showShort("不能选择小于" + MediaSingleInstance.INSTANCE.minVideoDuration + "s的视频");
                            return;
                        }

                        // Below Android 6.0, videos larger than 1920 x 1088 (2,088,960 pixels) are
                        // refused. A 3840 x 2160 video has 8,294,400 pixels, so it is rejected.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (dataItem.mediaInfo.width * dataItem.mediaInfo.height > 1920 * 1088) {
                                if (getActivity() != null) {
                                    ToastUtils.showShort("您的手机暂不支持选择该视频");
                                    return;
                                }
                            }
                        }

                        if (!dataItem.mediaInfo.videoAvaiable) {
                            if (getActivity() != null) {
                                ToastUtils.showShort("该视频无法解析");
                            }
                            return;
                        }

                        // A video is not added here. The crop screen's result arrives as a
                        // SelectPhotoAndVideoEvent and is applied to currentMedia.
                        currentMedia = dataItem.mediaInfo;
                        currentPosition = adapterPosition;
                        //  选择视频的时候跳转至裁剪界面
                        VideoCropActivity.showActivity(getActivity(), currentMedia.videoPath,
                                currentMedia.videoClipStart,
                                currentMedia.videoClipEnd,
                                currentMedia.viewRotateDegree,
                                currentMedia.videoDegree,
                                currentMedia.videoTop,
                                false,
                                false);
                    }

                    // The first selection sets currentType, which changes overlays on every cell,
                    // so everything is rebound; later selections only change this cell.
                    if (MediaSingleInstance.INSTANCE.selectMediaList.size() == 1) {
                        //  选择第一张图片刷新整个视图
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemChanged(adapterPosition);
                    }
                }
            }

            //  刷新点击按钮
            refreshNextButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent messageEvent) {
        // A "scrolltoTop" message jumps the grid back to its first row before the add or remove
        // handling below.
        if ("scrolltoTop".equals(messageEvent.message)) {
            recyclerView.scrollToPosition(0);
        }

        // A removal event undoes the selection of currentMedia in the same way as tapping a picked
        // badge: bucket list, renumbering, the list itself, then currentType. It needs
        // currentMedia to have been set by an earlier tap.
        if (!messageEvent.isAdd) {
            if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                MediaSingleInstance selectMediaInstan = MediaSingleInstance.INSTANCE;
                List<MediaInfo> list = selectMediaInstan.selectedMediaMap.get(currentMedia.bucket);
                if (StringUtils.isNotEmptyCollection(list)) {
                    list.remove(currentMedia);
                }
            }

            for (int i = currentMedia.selectNum; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                MediaInfo selectMediaInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                if (selectMediaInfo.selectNum > 0) {
                    selectMediaInfo.selectNum--;
                }
            }
            MediaSingleInstance.INSTANCE.selectMediaList.remove(currentMedia);
            currentMedia.selectNum = 0;
            if (StringUtils.isEmpty(MediaSingleInstance.INSTANCE.selectType) && MediaSingleInstance.INSTANCE.selectMediaList.size() == 0) {
                MediaSingleInstance.INSTANCE.currentType = "";
            }

            adapter.notifyDataSetChanged();
            return;
        }
        // An add event first records its type as currentType and, for videos, copies the crop
        // screen's results onto the item.
        if (currentMedia != null) {
            MediaSingleInstance.INSTANCE.currentType = messageEvent.type;
            if ("video".equals(messageEvent.type)) {
                // The temporary video path is cleared, and the cover, rotation, clip range, size,
                // duration, top offset and path all come from the crop result.
                currentMedia.videoTempPath = null;
                currentMedia.imageTempPath = messageEvent.videoThumbPath;
                //  需要重新调整视频大小和旋转角度
                currentMedia.viewRotateDegree = messageEvent.videoRotateDegree;
                currentMedia.videoClipStart = messageEvent.start;
                currentMedia.videoClipEnd = messageEvent.end;
                currentMedia.videoDegree = messageEvent.videoDegree;
                currentMedia.width = messageEvent.videoWidth;
                currentMedia.height = messageEvent.videoHeight;
                currentMedia.duration = messageEvent.videoDuration;
                currentMedia.videoTop = messageEvent.videoTop;
                currentMedia.videoPath = messageEvent.videoFilepath;
            }
            // The contains check keeps an item confirmed twice from being added or numbered again.
            if (!MediaSingleInstance.INSTANCE.selectMediaList.contains(currentMedia)) {
                MediaSingleInstance.INSTANCE.selectMediaList.add(currentMedia);

                if (MediaSingleInstance.INSTANCE.selectedMediaMap != null) {
                    List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectedMediaMap.get(currentMedia.bucket);
                    if (list == null) {
                        list = new ArrayList<>();
                        MediaSingleInstance.INSTANCE.selectedMediaMap.put(currentMedia.bucket, list);
                    }
                    list.add(currentMedia);
                }

                // The new rank equals the list size, so the first selection gets 1.
                currentMedia.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size();
                // Photos refresh their cells and then the next button. Videos hand off to the
                // activity's selectVideo and return before refreshNextButton.
                if (!"video".equals(messageEvent.type)) {
                    if (adapter != null) {
                        // From the second selection on, only the remembered cell is redrawn; the
                        // first selection rebinds all cells so the other type's overlays appear.
                        if (currentMedia.selectNum > 1) {
                            adapter.notifyItemChanged(currentPosition);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ((AlbumSelectActivity) getActivity()).selectVideo();
                    return;
                }
                refreshNextButton();
            }
        }
    }

}
