/*
 * A frame layout that lists media folders in a vertical RecyclerView. The constructor inflates the
 * layout, creates a MediaLoader and starts a worker thread. That thread groups media by bucket,
 * using either the shared date-sorted list in MediaSingleInstance or a fresh loader query, and
 * writes the map back to the singleton. It builds one DirectoryItem for "all", selected and placed
 * first, then one per bucket, largest first. It then posts to uiHandler so the adapter is updated
 * on the thread that created the view.
 */
package com.example.module_publish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mediakit.MediaInfoHelper;

import com.example.module_publish.adapter.DirectoryListAdapter;
import com.example.module_publish.model.bean.MediaInfo;
import com.example.module_publish.model.bean.MediaSingleInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import entity.DirectoryItem;

import loader.MediaLoader;

import resources.LayoutIds;
import resources.ViewIds;

import toolkit.CheckUtils;

public class AlbumDirectoryListView extends FrameLayout{

    public MediaLoader dataSource;
    /**
     * Bound to the looper of the thread that builds the view; the finished list is posted there.
     */
    public Handler uiHandler = new Handler(Looper.myLooper());

    public DirectoryListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Filled only by the worker thread. Each loadDirectories run appends to it without clearing it
     * first.
     */
    public List<DirectoryItem> directoryItems = new ArrayList<DirectoryItem>();
    public Map<String, List<MediaInfo>> bucketMediaMap;

    public static String ALL_DIRECTORIES_LABEL = "全部";

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
        this.dataSource = new MediaLoader(context);
        // initView must run before loadDirectories, because the posted updateAdapter uses the
        // adapter created there.
        this.loadDirectories();
    }

    public final void loadDirectories(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reusing the already loaded list avoids a second media query. Either way, the
                // result replaces the shared per-bucket map.
                if(CheckUtils.hasItems(MediaSingleInstance.INSTANCE.mediaListByDateDesc)) {
                    bucketMediaMap = dataSource.groupByBucket(MediaSingleInstance.INSTANCE.mediaListByDateDesc);
                }
                else {
                    bucketMediaMap = dataSource.queryBucketMap();
                }
                MediaSingleInstance.INSTANCE.mediaInfoMapByBucket = bucketMediaMap;
                List<String> directoryKeys = new ArrayList<String>();
                directoryKeys.addAll(bucketMediaMap.keySet());

                // Sorts keys by bucket size, largest first: buckets of 12, 3 and 40 items come out
                // as 40, 12, 3. Every key must map to a non-null list, or the comparator throws.
                Collections.sort(directoryKeys, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int count1 = bucketMediaMap.get(o1).size();
                        int count2 = bucketMediaMap.get(o2).size();
                        return count2 - count1;
                    }
                });

                if(CheckUtils.hasItems(directoryKeys)){
                    DirectoryItem allItem = new DirectoryItem();
                    // The cover of the "all" entry is the first item of the list stored under
                    // MediaLoader.ALL_MEDIA_KEY.
                    List<MediaInfo> defaultMediaList = bucketMediaMap.get(MediaLoader.ALL_MEDIA_KEY);

                    if(CheckUtils.hasItems(defaultMediaList)){
                        MediaInfo mediaInfo = defaultMediaList.get(0);

                        // A video with no image path is sent to loadVideoThumbnail before its
                        // imagePath is read as the cover. This work runs on the worker thread.
                        if(mediaInfo.type.equals("video") && CheckUtils.isEmpty(mediaInfo.imagePath)){
                            MediaInfoHelper.loadVideoThumbnail(mediaInfo, true);
                        }
                        allItem.coverPath = mediaInfo.imagePath;
                    }
                    allItem.name = ALL_DIRECTORIES_LABEL;
                    allItem.selected = true;
                    directoryItems.add(allItem);
                    // Sums item counts over every key, including ALL_MEDIA_KEY if the map holds
                    // it: buckets of 40, 12 and 3 give 55 for "all".
                    int count = 0;

                    for(int i = 0;i<directoryKeys.size();i++){
                        DirectoryItem item = new DirectoryItem();
                        item.name = directoryKeys.get(i);
                        List<MediaInfo> mediaList = bucketMediaMap.get(item.name);

                        if(CheckUtils.hasItems(mediaList)){
                            MediaInfo mediaInfo = mediaList.get(0);

                            if(mediaInfo.type.equals("video") && CheckUtils.isEmpty(mediaInfo.imagePath)){
                                MediaInfoHelper.loadVideoThumbnail(mediaInfo, true);
                            }
                            item.coverPath = mediaInfo.imagePath;
                        }
                        item.count = mediaList.size();
                        count = count + item.count;
                        directoryItems.add(item);
                    }
                    allItem.count = count;
                }

                // Views may be changed only from their own thread, so the adapter update is posted
                // here rather than called directly.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                });
            }
        }).start();
    }

    public final void initView(Context context){
        LayoutInflater.from(context).inflate(LayoutIds.layout_album_directory_list, this, true);
        this.recyclerView = findViewById(ViewIds.rv_directory);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        this.adapter = new DirectoryListAdapter(context);
        this.recyclerView.setAdapter(adapter);
    }

    public final void updateAdapter(){
        this.adapter.setDirectories(directoryItems);
    }
}
