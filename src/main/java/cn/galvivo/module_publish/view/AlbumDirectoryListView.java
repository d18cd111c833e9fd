/*
 * Shows the media albums as a vertical RecyclerView list that starts with an all-media entry. The
 * constructor inflates the layout, creates the adapter and the MediaLoader, then calls
 * loadDirectories. On a worker thread, that method groups media by bucket, stores the map in
 * MediaSingleInstance, and builds directoryItems: first the head entry, then one entry per bucket,
 * largest count first. The finished list reaches the adapter through a handler post.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.module_publish.adapter.DirectoryListAdapter;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.ui.MyLinearLayoutManager;
import app.media.MediaInfoHelper;
import media.MediaLoader;
import app.media.model.MediaInfo2;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AlbumDirectoryListView extends FrameLayout {
    public RecyclerView recyclerView;
    public DirectoryListAdapter adapter;
    public MediaLoader mediaGrouper;
    /**
     * Takes the looper of the thread running the constructor, because field initializers run
     * before the constructor body, so updateAdapterData runs on that thread and not on the worker.
     */
    public Handler handler = new Handler(Looper.myLooper());
    public List<MediaInfo2> directoryItems = new ArrayList<>();
    public Map<String, List<MediaInfo>> bucketMediaMap;

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        // mediaGrouper must be set before loadDirectories starts its thread, which reads it, and
        // initViews must already have created the adapter that the posted update uses.
        mediaGrouper = new MediaLoader(context);

        //加载数据
        loadDirectories();
    }

    /**
     * Each call appends to directoryItems without clearing it, so a second call adds another head
     * entry and set of buckets after the first.
     */
    public final void loadDirectories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                //获取按日期排序的列表，按相册进行分组
                if (StringUtils.isNotEmpty(instance.mediaListByDateDesc)) {
                    bucketMediaMap = mediaGrouper.groupByBucket(instance.mediaListByDateDesc);
                } else {
                    bucketMediaMap = mediaGrouper.groupAllByBucket();
                }
                //放入单例数据
                instance.mediaInfoMapByBucket = bucketMediaMap;
                //生成目录集合
                List<String> tmpDirectoryList = new ArrayList<>();
                // The keys are copied into a separate list so they can be sorted without touching
                // the map.
                tmpDirectoryList.addAll(bucketMediaMap.keySet());
                //排序
                Collections.sort(tmpDirectoryList, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        List<MediaInfo> oo1 = bucketMediaMap.get(o1);
                        int size1 = oo1.size();
                        List<MediaInfo> oo2 = bucketMediaMap.get(o2);
                        int size2 = oo2.size();
                        return  size2 - size1;
                    }
                });
                // Entries are built only when at least one bucket exists; otherwise directoryItems
                // is unchanged and is still posted to the adapter.
                if (StringUtils.isNotEmpty(tmpDirectoryList)) {
                    MediaInfo2 headItem = new MediaInfo2();
                    // The head entry's cover comes from the first item of MediaLoader.firstBucket,
                    // and only if that bucket has items.
                    List<MediaInfo> list = bucketMediaMap.get(MediaLoader.firstBucket);
                    if (StringUtils.isNotEmpty(list)) {
                        MediaInfo mediaInfo = list.get(0);
                        // equals is called on type, so each first item needs a non-null type; a
                        // video with an empty imagePath goes through MediaInfoHelper.fillVideoInfo
                        // before its imagePath is read as the cover.
                        if (mediaInfo.type.equals("video")) {
                            if (StringUtils.isEmpty(mediaInfo.imagePath)) {
                                MediaInfoHelper.fillVideoInfo(mediaInfo, true);
                            }
                        }
                        headItem.url = mediaInfo.imagePath;
                    }
                    // Each entry keeps its cover path in url and its bucket name in title, as the
                    // list adapter reads them; the head entry is named allLabel.
                    headItem.title = allLabel;
                    headItem.selected = true;
                    directoryItems.add(headItem);

                    // allSize sums the bucket counts for the head entry: buckets of 12 and 5 items
                    // give 17. It is written into headItem after the loop because the head was
                    // added before the buckets were counted.
                    int allSize = 0;
                    for (int i = 0; i < tmpDirectoryList.size(); i++) {
                        MediaInfo2 info = new MediaInfo2();
                        String bucketName = tmpDirectoryList.get(i);
                        info.title = bucketName;
                        List<MediaInfo> mediaInfoList = bucketMediaMap.get(bucketName);
                        if (StringUtils.isNotEmpty(mediaInfoList)) {
                            MediaInfo mediaInfo = mediaInfoList.get(0);
                            if (mediaInfo.type.equals("video")) {
                                if (StringUtils.isEmpty(mediaInfo.imagePath)) {
                                    MediaInfoHelper.fillVideoInfo(mediaInfo, true);
                                }
                            }
                            info.url = mediaInfo.imagePath;
                        }
                        info.count = mediaInfoList.size();
                        allSize += mediaInfoList.size();
                        directoryItems.add(info);
                    }
                    headItem.count = allSize;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterData();
                    }
                });
            }
        }).start();
    }

    public final void initViews(Context context) {
        // Attaches the inflated layout to this FrameLayout, which is why findViewById on this view
        // finds the RecyclerView.
        LayoutInflater.from(context).inflate(LayoutIds.album_directory_list, this, true);
        recyclerView = findViewById(ViewIds.recycler_view);
        //设置布局管理器
        MyLinearLayoutManager manager = new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        //设置适配器
        adapter = new DirectoryListAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public final void updateAdapterData() {
        // Passes directoryItems itself; this method is reached through the handler post at the end
        // of loadDirectories.
        adapter.setDirectories(directoryItems);
    }

    /**
     * Title of the head entry; it is static and not final, so a change affects every list built
     * afterwards.
     */
    public static String allLabel = "全部";
}
