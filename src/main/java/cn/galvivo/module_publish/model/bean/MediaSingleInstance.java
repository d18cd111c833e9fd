/*
 * Keeps the picker's shared state in a single enum instance: the loaded gallery lists, the
 * selection limits and the current selection. Any code can read and write it through INSTANCE.
 */
package cn.galvivo.module_publish.model.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MediaSingleInstance {
    //枚举类可以创建仅一个实例，我们在枚举类中定义单例，必须放在枚举实例的下面

        INSTANCE;

        public boolean needOpenDirectoryOfPhotoAndVideo = true;
        public int maxSelectCount = 9; //最多选择数量
        public int minSelectCount = 0; //最少选择数量
        public int maxVideoDuration = 30; //s
        public int minVideoDuration = 3;
        public List<MediaInfo> mediaListByDateDesc;
        public Map<String, List<MediaInfo>> mediaInfoMapByBucket;

        public String currentType;//当前显示的图片或视频(photo/video)

        public Map<String, List<MediaInfo>> selectedMediaMap;
        public List<MediaInfo> selectMediaList;
        public String selectType;//当前选择的类型

        //全部清理 pick和beauty一起数据清理
        public void clearCache() {
            clearCache(true);
        }
        /**
         * Sets the loaded gallery lists to null and replaces the selection with new empty
         * containers, so selectedMediaMap and selectMediaList are non-null after any call.
         */
        public void clearCache(boolean needClearGalleryCache) {
            mediaInfoMapByBucket = null;
            mediaListByDateDesc = null;
            selectedMediaMap = new HashMap<>();
            selectMediaList = new ArrayList<MediaInfo>();
            selectType = "";
        }
    }
