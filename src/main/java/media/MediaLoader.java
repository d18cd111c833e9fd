/*
 * Reads photos and videos from the Android media store, filters them, and returns them as lists
 * sorted newest first or grouped by album bucket. queryPhotos and queryVideos each walk a provider
 * cursor and build MediaInfo objects for entries that pass file-existence, dimension and size
 * checks. getPhotos and getVideos put those results into lists, and getAllMedia runs both on two
 * threads before merging and sorting. queryPhotos also writes the static firstBucket, so that
 * value reflects whichever photo query ran last.
 */
package media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.StringUtils;

/**
 * Lint warns that getColumnIndex may return -1; every column read below is listed in its query's
 * projection.
 */
@SuppressLint("Range")
public class MediaLoader {

    public Context context;
    /**
     * Static and shared by all instances; each queryPhotos call resets it to "" and then sets it
     * to the bucket of the first accepted photo.
     */
    public static String firstBucket;
    public List<String> sdPaths;
    public static String[] photoDirs = new String[]{
            "DCIM/Camera/",
            "DCIM/",
            "Tencent/QQfile_recv/",
            "Tencent/QQ_Images/",
            "Tencent/MicroMsg/Weixin/", // WeiXin
    };
    public static String[] videoDirs = new String[]{
            "DCIM/Camera/",
            "DCIM/Video/",
            "Tencent/QQfile_recv/",
            "Tencent/MicroMsg/Weixin/", // WeiXin
    };

    /**
     * 200 * 1024 = 204800 bytes; queryVideos drops a video whose known size is below this.
     */
    public static int minVideoSize =  200 * 1024;

    public String logTag = "MediaPresenter--";

    /**
     * sdPaths holds at most one entry, added only when SDCardUtils reports a non-null path.
     */
    public MediaLoader(Context context) {
        this.context = context;
        sdPaths = new ArrayList<>();
        if (SDCardUtils.INS.getSDPath() != null) {
            sdPaths.add(SDCardUtils.INS.getSDPath());
        }

    }

    /**
     * The path is lower-cased before the suffix test, so "clip.MP4" counts as a video; any other
     * extension returns false.
     */
    public final boolean isVideoFile(String path) {
        path = path.toLowerCase();
        return path.endsWith(".mp4") ||
               path.endsWith(".flv") ||
               path.endsWith(".f4v");
    }


    /**
     * Returns true for png, jpg, jpeg, heic or webp files of at most 30 * 1024 = 30720 bytes, and
     * true for every other extension. queryPhotos keeps a photo only when this is false, so it
     * keeps only those five types above 30720 bytes: a 40000-byte ".jpg" is kept, a 20000-byte
     * ".png" or any ".gif" is dropped.
     */
    public final boolean isImageSizeOk(String path, int size) {
        int imageMaxSize = 30 * 1024;
        path = path.toLowerCase();
        if (path.endsWith(".png")) {
             return size <= imageMaxSize;
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return size <= imageMaxSize;
        } else if (path.endsWith(".heic")) {
            return size <= imageMaxSize;
        } else if (path.endsWith(".webp")) {
            return size <= imageMaxSize;
        } else {
            return true;
        }
    }

    /**
     * The set removes duplicates only as far as MediaInfo's equals and hashCode allow. Copying
     * from a HashSet loses the query's DESC order, so this list has no defined order.
     */
    public final List<MediaInfo> getPhotos() {
        List<MediaInfo> photos = new ArrayList<>();

        Set<MediaInfo> photoSet = new HashSet<>();
        /* search from MediaContentProvider */
        photoSet.addAll(queryPhotos());

        photos.addAll(photoSet);

        return photos;
    }

    /**
     * Restores newest-first order that getPhotos loses: dates 200 s and 100 s compare as m2 before
     * m1, so 200 comes first.
     */
    public List<MediaInfo> getSortedPhotos() {
        List<MediaInfo> photos = getPhotos();
        // sort by date in descending
        Collections.sort(photos, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                return m2.date_modified.compareTo(m1.date_modified);
            }
        });
        return photos;
    }

    public final List<MediaInfo> getVideos() {
        List<MediaInfo> videos = new ArrayList<>();

        Set<MediaInfo> videoSet = new HashSet<>();

        /* search from MediaContentProvider */
        videoSet.addAll(queryVideos());

        videos.addAll(videoSet);

        return videos;
    }

    /** returns a map[bucket, mediaList] */
    public Map<String, List<MediaInfo>> groupAllByBucket() {
        Map<String, List<MediaInfo>> result = new HashMap<>();
        List<MediaInfo> photos = getAllMedia();
        for (MediaInfo media : photos) {
            String bucket = media.bucket;
            if (StringUtils.isEmpty(bucket)) {
                continue;
            }
            List<MediaInfo> list;
            if (result.containsKey(bucket)) {
                list = result.get(bucket);
            } else {
                list = new ArrayList<>();
                result.put(bucket, list);
            }
            list.add(media);
        }
        return result;
    }

    /**
     * Photos and videos are queried concurrently into one synchronized list, and both threads are
     * joined before sorting. If the wait is interrupted, the trace is printed and the method still
     * sorts and returns the list.
     */
    public List<MediaInfo> getAllMedia() {
        // filled from two threads at once
        final List<MediaInfo> list = Collections.synchronizedList(new ArrayList<MediaInfo>());

        final Thread getPhotosThread = new Thread(new Runnable() {
            @Override
            public void run() {
                list.addAll(getPhotos());
            }
        });
        getPhotosThread.start();

        final Thread getVideosThread = new Thread(new Runnable() {
            @Override
            public void run() {
                list.addAll(getVideos());
            }
        });
        getVideosThread.start();

        try {
            getPhotosThread.join();
            getVideosThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // sort by date in descending
        Collections.sort(list, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo m1, MediaInfo m2) {
                return m2.date_modified.compareTo(m1.date_modified);
            }
        });

        return list;
    }

    /**
     * Queries external images newest first. A SecurityException, such as a missing storage
     * permission, is printed and leaves the cursor null, so an empty set comes back; firstBucket
     * is still reset.
     */
    public final Set<MediaInfo> queryPhotos() {
        Set<MediaInfo> photos = new HashSet<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.ORIENTATION
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reset before the loop so a bucket from an earlier call never survives a query that finds
        // nothing.
        firstBucket = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Rows whose DATA path is empty or whose file no longer exists on disk are skipped
                // before any other column is read.
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File f = new File(path);
                if (!f.exists()) {
                    continue;
                }
                long id = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Images.Media._ID));
                int size = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Images.Media.SIZE));
                String name = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DISPLAY_NAME));
                String bucket = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long date_modified = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATE_MODIFIED));
                int width = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Images.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Images.Media.HEIGHT));
                double latitude = cursor.getDouble(cursor.getColumnIndex(
                        MediaStore.Images.Media.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(
                        MediaStore.Images.Media.LONGITUDE));

                int orientation = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Images.Media.ORIENTATION));

                // Keeps images at least 200 px on both sides that isImageSizeOk rejects. Because
                // rows arrive newest first, firstBucket becomes the bucket of the newest kept
                // photo.
                if (width >= 200 && height >= 200 && !isImageSizeOk(path, size)) {
                    if (StringUtils.isEmpty(firstBucket)) {
                        firstBucket = bucket;
                    }
                    // DATE_MODIFIED is in seconds and Date takes milliseconds, so 60 becomes 60000
                    // ms.
                    photos.add(new MediaInfo(id, path, name, bucket, size, width, height,
                            new Date(date_modified * 1000), "photo", latitude, longitude,
                            orientation));
                }
            }
            cursor.close();
        }
        return photos;
    }

    /**
     * Queries external videos newest first and returns an empty set when the query throws a
     * SecurityException or yields no cursor.
     */
    public final Set<MediaInfo> queryVideos() {
        Set<MediaInfo> videos = new HashSet<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE,
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"
            );

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Video.Media.DATA));
                // Only .mp4, .flv and .f4v paths pass, whatever the media store classifies as
                // video.
                if (StringUtils.isEmpty(path) || !isVideoFile(path)) {
                    continue;
                }
                File f = new File(path);
                if (!f.exists()) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Video.Media.DISPLAY_NAME));
                String bucket = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                float duration = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Video.Media.DURATION));
                // DURATION is in milliseconds; 2500 becomes 2.5 seconds.
                duration = duration * 1.0f / 1000;
                long date_modified = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Video.Media.DATE_MODIFIED));
                int width = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Video.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Video.Media.HEIGHT));
                int size = cursor.getInt(cursor.getColumnIndex(
                        MediaStore.Video.Media.SIZE));
                double latitude = cursor.getDouble(cursor.getColumnIndex(
                        MediaStore.Video.Media.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(
                        MediaStore.Video.Media.LONGITUDE));
                // A video is dropped when both dimensions are known and both under 200, such as
                // 176x144, or when its size is known and under minVideoSize. A 0x0 entry or a size
                // of 0 counts as unknown and does not trigger the skip.
                if ((width > 0 && height > 0 && width < 200 && height < 200)
                    || (size > 0 && size < minVideoSize)) {
                    continue;
                }
                MediaInfo mediaInfo = new MediaInfo(id, path, name, bucket, size, width, height,
                        new Date(date_modified * 1000), "video", latitude, longitude, 0);
                // A DATE_MODIFIED of 0 would give the epoch, so the file's own timestamp is used,
                // already in milliseconds.
                if (date_modified == 0) {
                    mediaInfo.date_modified = new Date(f.lastModified());
                }
                mediaInfo.duration = duration;

                videos.add(mediaInfo);
            }
            cursor.close();
        }
        return videos;
    }

    /**
     * Groups in input order, so each bucket's list keeps the order of medias. A null list yields
     * an empty map, and entries without a bucket are skipped; HashMap gives no order among
     * buckets.
     */
    public Map<String, List<MediaInfo>> groupByBucket(List<MediaInfo> medias) {
        Map<String, List<MediaInfo>> map = new HashMap<>();
        if (medias != null) {
            for (MediaInfo media : medias) {
                String bucket = media.bucket;
                if (StringUtils.isEmpty(bucket)) {
                    continue;
                }
                List<MediaInfo> list;
                if (map.containsKey(bucket)) {
                    list = map.get(bucket);
                } else {
                    list = new ArrayList<>();
                    map.put(bucket, list);
                }
                list.add(media);
            }
        }
        return map;
    }
}
