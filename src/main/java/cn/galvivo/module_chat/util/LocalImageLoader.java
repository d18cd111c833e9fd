/*
 * Builds the local image list from two sources, the MediaStore image table and LocalMediaScanner,
 * merges them without repeats and orders the result newest first. groupImagesByBucket reuses that
 * list to map each album name to its image paths. findVideoInfo is a separate MediaStore lookup of
 * one video by its exact file path. It returns the video's id, display name and duration in
 * seconds.
 */
package cn.galvivo.module_chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.galvivo.module_chat.bean.LocalImageInfo;
import cn.galvivo.module_chat.bean.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LocalImageLoader {
    public static ArrayList<LocalImageInfo> loadAllImages(Context context) {
        ArrayList<LocalImageInfo> result = new ArrayList<>();
        // The LinkedHashSet keeps the first of any equal pair, so a MediaStore entry wins over an
        // equal one from LocalMediaScanner; which entries are equal rests on LocalImageInfo's
        // equals and hashCode.
        Set<LocalImageInfo> resultSet = new LinkedHashSet<>();
        ArrayList<LocalImageInfo> list1 = queryMediaStoreImages(context);
        ArrayList<LocalImageInfo> list2 = LocalMediaScanner.listLocalImages();
        
        resultSet.addAll(list1);
        resultSet.addAll(list2);
        result.addAll(resultSet);

        // Collections.sort is stable, so images with the same create time keep their
        // MediaStore-first order.
        sortByCreateTime(result);

        return result;
    }

    @SuppressLint("Range")
    public static ArrayList<LocalImageInfo> queryMediaStoreImages(Context context) {
        ArrayList<LocalImageInfo> result = new ArrayList<>();

        // Indices into this array are used below: 1 is the file path, 4 the modification time in
        // seconds that also drives the descending query order, and 5 and 6 the pixel size.
        String[] IMG_PROJECTION = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
        };

        // 获取系统相册图片
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMG_PROJECTION,
                null, null, IMG_PROJECTION[4] + " DESC");

        // A null cursor gives an empty list.
        if (cursor == null) {
            return result;
        }

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(IMG_PROJECTION[0]));
                String path = cursor.getString(
                        cursor.getColumnIndex(IMG_PROJECTION[1]));
                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow(IMG_PROJECTION[2]));
                String bucket = cursor.getString(
                        cursor.getColumnIndex(IMG_PROJECTION[3]));
                long createTimeDigit = cursor.getLong(
                        cursor.getColumnIndex(IMG_PROJECTION[4]));
                int width = cursor.getInt(
                        cursor.getColumnIndex(IMG_PROJECTION[5]));
                int height = cursor.getInt(
                        cursor.getColumnIndex(IMG_PROJECTION[6]));

                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                // Images inside a /cn.galvivo/ folder are left out.
                if (path.contains("/cn.galvivo/")) {
                    continue;
                }

                // Same size rule as FileScanner.walkDirectory: a .gif, or at least 200 px on
                // either side. Example: 1080x150 passes on its width, while a 120x120 .png is
                // dropped.
                if (path.endsWith(".gif") || (width >= 200 || height >= 200)) {
                    LocalImageInfo info = new LocalImageInfo();
                    info.setId(id);
                    info.setPath(path);
                    info.setName(name);
                    info.setBucket(bucket);

                    Date createTime = new Date();
                    // DATE_MODIFIED is in seconds; times 1000 gives the milliseconds Date expects.
                    // For example, 1,500 s becomes 1,500,000 ms.
                    createTime.setTime(createTimeDigit * 1000);
                    info.setCreateTime(createTime);
                    result.add(info);
                }
            }
        }

        cursor.close();

        return result;
    }

    public static Map<String, ArrayList<String>> groupImagesByBucket(Context context) {
        // Loading every image first means each bucket's list keeps the newest-first order of
        // loadAllImages.
        ArrayList<LocalImageInfo> imageList = loadAllImages(context);

        Map<String, ArrayList<String>> result = new HashMap<>();

        for (LocalImageInfo info : imageList) {
            String bucket = info.getBucket();
            // Images with no bucket name are not grouped; the HashMap gives no fixed order among
            // buckets.
            if (TextUtils.isEmpty(bucket)) {
                continue;
            }

            ArrayList<String> list = null;
            if (result.containsKey(bucket)) {
                list = result.get(bucket);
            }
            if (list == null) {
                list = new ArrayList<>();
                result.put(bucket, list);
            }

            list.add(info.getPath());
        }

        return result;
    }

    /**
     * Returns null when the cursor is null or no row has exactly this DATA value. With several
     * matches, the row modified most recently is used, because of the DESC order.
     */
    public static MediaInfo findVideoInfo(Context context, String videoPath) {
        MediaInfo media = null;

        String[] STORE_VIDEOS = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME
        };

        String where = MediaStore.Video.Media.DATA + "=?";
        String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEOS,
                where, new String[]{videoPath}, order);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                long videoId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                // DURATION is in milliseconds; dividing by 1000 gives seconds, so 90500 becomes
                // 90.5.
                float duration = cursor.getInt(column_index) * 1f / 1000f;

                media = new MediaInfo();
                media.type = "video";
                media.id = videoId;
                media.videoPath = videoPath;
                media.duration = duration;
                media.name = displayName;
            }
            cursor.close();
        }
        return media;
    }

    //根据日期降序排序
    public static void sortByCreateTime(ArrayList<LocalImageInfo> resultList) {
        Collections.sort(resultList, new Comparator<LocalImageInfo>() {
            @Override
            public int compare(LocalImageInfo o1, LocalImageInfo o2) {
                // Null items or null dates compare as 0.
                if(o1 == null || o2 == null){
                    return 0;
                }
                Date date1 = o1.getCreateTime();
                Date date2 = o2.getCreateTime();
                if (date1 == null || date2 == null) {
                    return 0;
                }
                // An earlier date returns 1 and sorts after the later one. Example: a Date at
                // 2,000 ms is placed before one at 1,000 ms.
                if (date1.before(date2)) {
                    return 1;
                }
                if(date1.equals(date2)){
                    return 0;
                }
                return -1;
            }
        });
    }
}
