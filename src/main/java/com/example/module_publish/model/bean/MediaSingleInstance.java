/*
 * Enum singleton holding the media picker's process-wide state: current page type, selection type,
 * loaded media grouped by folder and sorted by date, the selections, and the count and duration
 * limits. clearCache drops the loaded media and resets the selections; the limits and
 * needOpenDirectoryOfPhotoAndVideo stay as set.
 */
package com.example.module_publish.model.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MediaSingleInstance {
    INSTANCE;
    /**
     * 当前页面的type
     */
    public String currentType;

    /**
     * 上次选中,本次选中的类型
     */
    public String selectType;
    /**
     * 按文件夹归类的媒体资源map
     */
    public Map<String, List<MediaInfo>> mediaInfoMapByBucket;

    /**
     * 按时间降序排序的媒体资源list
     */
    public List<MediaInfo> mediaListByDateDesc;
    public List<MediaInfo> selectMediaList;
    public Map<String, List<MediaInfo>> selectedMediaMap;
    public boolean needOpenDirectoryOfPhotoAndVideo = true;

    public int maxSelectCount = 9;
    public int minSelectCount = 0;
    public int maxVideoDuration = 30;
    public int minVideoDuration = 3;

    public void clearCache(){
        clearCache(true);
    }

    public void clearCache(boolean clearAll){
        // Loaded media becomes null so it must be reloaded, while selections get fresh empty
        // collections instead of null.
        mediaInfoMapByBucket = null;
        mediaListByDateDesc = null;
        selectedMediaMap = new HashMap<>();
            selectMediaList = new ArrayList<>();
        selectType = "";
    }

}
