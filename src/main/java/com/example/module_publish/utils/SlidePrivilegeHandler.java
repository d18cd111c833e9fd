/*
 * Supplies limits for album picking, shooting, sharing, creating and matting. Each public getter
 * returns a fixed number: for example, 9 for the photo count and 30 or 60 for the video bounds.
 * String constants name the matching setting keys. A private getInt resolves a key to an int
 * through a per-key cache.
 */
package com.example.module_publish.utils;

import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;

public enum SlidePrivilegeHandler {
    INS;

    /**
     * Holds parsed values per key for getInt. An entry is added only after a parse succeeds.
     */
    private Map<String,Integer> cache = new HashMap<String, Integer>();

    public static final String ALBUM_PHOTOS_LIMIT = "album_photos_limit";
    public static final String ALBUM_NEW_VIDEO_MIN_LIMIT = "album_new_video_min_limit";
    public static final String ALBUM_NEW_VIDEO_MAX_LIMIT = "album_new_video_max_limit";
    public static final String ALBUM_NEW_ASSETS_LIMIT = "album_new_assets_limit";

    public static final String SHOOT_VIDEO_MIN_LIMIT = "shoot_video_min_limit";
    public static final String SHOOT_VIDEO_MAX_LIMIT = "shoot_video_max_limit";

    public static final String MATTING_NORMAL_VIDEO_LIMIT = "matting_video_cut_limit";
    public static final String MATTING_VIP_VIDEO_LIMIT = "ssvip_matting_video_cut_limit";

    public static final String SHARE_VIDEO_LIMIT = "share_video_second_limit";
    public static final String CREATE_VIDEO_LIMIT = "create_video_second_limit";
    public static final String SSVIP_CREATE_VIDEO_LIMIT = "ssvip_create_video_second_limit";
    public static final String SSVIP_SHARE_VIDEO_LIMIT = "ssvip_share_video_second_limit";

    /**
     * The getters below return literals and never read the key constants or the cache.
     */
    public int getAlbumPhotoCount(){
        return 9;
    }

    public int getNewAlbumAssetsLimit(){
        return 9;
    }

    public int getNewAlbumVideoMin(){
        return 30;
    }

    public int getNewAlbumVideoMax(){
        return 60;
    }

    public int getShootVideoMinLimit(){
        return 30;
    }

    public int getShootVideoMaxLimit(){
        return 60;
    }



    public int getVideoShareTimeLimit(){
        return 30;
    }

    public int getSSVipVideoShareTimeLimit(){
        return 60;
    }

    public int getMattingNormalVideoMax(){
        // Both matting limits are 0.
        return 0;
    }

    public int getMattingVipVideoMax(){
        return 0;
    }

    public int getSSVipVideoCreateTimeLimit(){
        return 60;
    }

    /**
     * Returns the cached value when the key is present. Otherwise it checks that the text is
     * non-empty, parses it with Integer.valueOf and caches the result. A failed parse is logged,
     * and the call returns 0 without caching anything, so the next call tries again.
     */
    private int getInt(String key){
        int value =  0;
        if(cache.containsKey(key)) {
            // containsKey can be true for a null value, so this check keeps unboxing from
            // throwing.
            if(cache.get(key) != null) {
                value = cache.get(key);
            }
        } else {
            if(StringUtils.isNotEmpty("DataStoreDao.getInstance().findByKey(key)")) {
                try {
                    value = Integer.valueOf("DataStoreDao.getInstance().findByKey(key)");
                    cache.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
