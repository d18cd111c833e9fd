/*
 * Gathers local videos as MediaInfo records from three sources: the MediaStore video table, a
 * fixed list of folders under each card root, and app-specific offline download folders. Some
 * files in those download folders are renamed or rewritten into new files along the way.
 * getAllVideos unions the three sets, and getSortedVideos orders that union by modification date,
 * newest first. Instance methods read the card roots gathered in the constructor and the context
 * used for the MediaStore query. The size limits and folder lists are static and shared by all
 * instances.
 */
package cn.galvivo.module_chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.galvivo.module_chat.bean.MediaInfo;
import app.util.StringUtils;
import cn.galvivo.utils.SDCardUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoScanner {
    public String logTag = "MediaPresenter--";
    /**
     * 204,800 bytes. The download-folder scans keep files of at least this size. scanVideoDirs
     * keeps only files strictly larger. The MediaStore query drops rows whose positive size is
     * below it.
     */
    public static int minVideoSize = 200 * 1024;// 视频大小限制,最小200KB
    /**
     * 1,048,576 bytes: the smallest segment accepted from the offlinedata folders.
     */
    public static int minSegmentSize = 1024 * 1024;
    /**
     * Card roots to scan. The constructor adds at most one and leaves the list empty when
     * SDCardUtils reports no path; in that case both folder scans return empty sets.
     */
    public List<String> sdCardPaths;
    public Context context;


    public static String[] mediaDirs = {
            "DCIM/Camera/", "DCIM/",
            "Tencent/QQfile_recv/", "Tencent/QQ_Images/",
            "Tencent/MicroMsg/Weixin/"
    };
    /**
     * Paths relative to each card root, joined after a "/" in scanVideoDirs.
     */
    public static String[] videoDirs = {
            "DCIM/Camera/", "DCIM/Video/",
            "Tencent/QQfile_recv/", "Tencent/MicroMsg/Weixin/"
    };


    public VideoScanner(Context context) {
        this.context = context;
        sdCardPaths = new ArrayList<String>();
        SDCardUtils sdCardUtils = SDCardUtils.INS;
        if (sdCardUtils.getSDPath() != null) {
            sdCardPaths.add(sdCardUtils.getSDPath());
        }
    }

    /**
     * Case-insensitive extension check: "clip.MP4" passes and "clip.mkv" does not. A null path
     * throws on toLowerCase.
     */
    public final boolean isVideoFile(String path){
        path = path.toLowerCase();
        return path.endsWith(".mp4") || path.endsWith(".flv") || path.endsWith(".f4v");
    }

    public final List<MediaInfo> getAllVideos(){
        List<MediaInfo> videoList = new ArrayList<MediaInfo>();
        // The HashSet merges records that MediaInfo's equals and hashCode treat as equal. The
        // returned list follows the set's iteration order, not the order of any source.
        Set<MediaInfo> videoSet = new HashSet<MediaInfo>();
        videoSet.addAll(queryMediaStoreVideos());

        videoSet.addAll(scanVideoDirs());

        videoSet.addAll(scanDownloadedVideos());

        videoList.addAll(videoSet);

        return videoList;

    }

    public List<MediaInfo> getSortedVideos(){
        List<MediaInfo> videoList = getAllVideos();
        // Descending by date_modified: comparing o2 to o1 reverses the natural Date order. Both
        // folder scans set date_modified on every record they add.
        Collections.sort(videoList, new Comparator<MediaInfo>(){
            @Override
            public int compare(MediaInfo o1, MediaInfo o2) {
                return o2.date_modified.compareTo(o1.date_modified);
            }
        });

        return videoList;
    }

    //扫描下载的视频
    public final Set<MediaInfo> scanDownloadedVideos(){
        Set<MediaInfo> resultSet = new HashSet<MediaInfo>();
        if(!StringUtils.isNotEmpty(sdCardPaths)){
            return resultSet;
        }
        for(int i=0; i<sdCardPaths.size(); i++){
            // Each card root is searched for three fixed download layouts in turn, each prefixed
            // by the root plus a trailing slash.
            String path = sdCardPaths.get(i) + "/";
            String folderPath = path + "Android/data/com.qiyi.video/files/";
            File folder = new File(folderPath);
            if(folder.exists()){
                //遍历所有子文件夹
                File[] rateFolders = folder.listFiles();
                if(rateFolders != null){
                    // Only subfolders one level down are searched. Each record takes its date from
                    // that subfolder, not from the file itself.
                    for(File rateFolder : rateFolders){
                        if(!rateFolder.isDirectory()){
                            continue;
                        }
                        //遍历子文件夹中的f4v文件
                        File[] f4vFiles = rateFolder.listFiles();
                        if(f4vFiles == null){
                            continue;
                        }
                        for(File f4vFile : f4vFiles){
                            // Kept: .f4v files, in any case, of at least minVideoSize bytes.
                            if(f4vFile.exists() && f4vFile.getAbsolutePath().toLowerCase().endsWith(".f4v") && f4vFile.length()>=minVideoSize){
                                MediaInfo media = new MediaInfo();
                                media.videoPath = f4vFile.getAbsolutePath();
                                media.name = f4vFile.getName();
                                media.bucket = "爱奇艺视频";
                                media.type = "video";
                                media.date_modified = new Date(rateFolder.lastModified());
                                resultSet.add(media);
                            }
                        }
                    }
                }
            }

            folderPath = path + "Android/data/com.tencent.qqlive/files/";
            folder = new File(folderPath);
            if(folder.exists()){
                //遍历所有videos_xxxx文件夹
                File[] rateFolders = folder.listFiles(new FileFilter(){
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() && pathname.getName().toLowerCase().startsWith("videos_");
                    }
                });
                if(rateFolders != null){
                    for(File rateFolder : rateFolders){
                        //遍历mp4/tmv文件夹
                        File[] mp4FileFolders = rateFolder.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return !(pathname.isDirectory() && pathname.getName().toLowerCase().endsWith(".hls"));
                            }
                        });
                        if(mp4FileFolders == null){
                            continue;
                        }
                        for(File mp4FileFolder : mp4FileFolders){
                            if(mp4FileFolder.isFile()){
                                //遍历文件
                                if(mp4FileFolder.exists() && mp4FileFolder.length()>=minVideoSize && mp4FileFolder.getAbsolutePath().toLowerCase().endsWith(".mp4")){
                                    MediaInfo media = new MediaInfo();
                                    media.videoPath = mp4FileFolder.getAbsolutePath();
                                    media.name = mp4FileFolder.getName();
                                    media.bucket = "腾讯视频";
                                    media.type = "video";
                                    media.date_modified = new Date(rateFolder.lastModified());
                                    resultSet.add(media);
                                }else if(mp4FileFolder.exists() && mp4FileFolder.length()>=minVideoSize && mp4FileFolder.getAbsolutePath().toLowerCase().endsWith(".tmv")){
                                    // A .tmv file is renamed by swapping its last three characters
                                    // for mp4, so clip.tmv becomes clip.mp4. The record is built
                                    // from that new path and name.
                                    mp4FileFolder.renameTo(new File(mp4FileFolder.getAbsolutePath().subSequence(0, mp4FileFolder.getAbsolutePath().length()-3) + "mp4"));
                                    MediaInfo media = new MediaInfo();
                                    media.videoPath = mp4FileFolder.getAbsolutePath().subSequence(0, mp4FileFolder.getAbsolutePath().length()-3) + "mp4";
                                    media.name = mp4FileFolder.getName().subSequence(0, mp4FileFolder.getName().length()-3) + "mp4";
                                    media.bucket = "腾讯视频";
                                    media.type = "video";
                                    media.date_modified = new Date(rateFolder.lastModified());
                                    resultSet.add(media);
                                }
                            }else{
                                //遍历MP4/tmv文件夹
                                File[] files = mp4FileFolder.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        // The filter already requires minVideoSize and an .mp4 or
                                        // .tmv suffix, so the branches below need no size check.
                                        return pathname.exists() && (pathname.length() >= getMinVideoSize() && (pathname.getAbsolutePath().toLowerCase().endsWith(".mp4") || pathname.getAbsolutePath().toLowerCase().endsWith(".tmv")));
                                    }
                                });
                                if(files == null){
                                    continue;
                                }
                                for(File file : files){
                                    if(file.getAbsolutePath().toLowerCase().endsWith(".mp4")){
                                        MediaInfo media = new MediaInfo();
                                        media.videoPath = file.getAbsolutePath();
                                        media.name = file.getName();
                                        media.bucket = "腾讯视频";
                                        media.type = "video";
                                        // Files found one level deeper are dated from their
                                        // containing folder.
                                        media.date_modified = new Date(mp4FileFolder.lastModified());
                                        resultSet.add(media);
                                    }else if(file.getAbsolutePath().toLowerCase().endsWith(".tmv")){
                                        file.renameTo(new File(file.getAbsolutePath().subSequence(0, file.getAbsolutePath().length()-3) + "mp4"));
                                        MediaInfo media = new MediaInfo();
                                        media.videoPath = file.getAbsolutePath().subSequence(0, file.getAbsolutePath().length()-3) + "mp4";
                                        media.name = file.getName().subSequence(0, file.getName().length()-3) + "mp4";
                                        media.bucket = "腾讯视频";
                                        media.type = "video";
                                        media.date_modified = new Date(mp4FileFolder.lastModified());
                                        resultSet.add(media);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            folderPath = path + "youku/offlinedata/";
            folder = new File(folderPath);
            if(folder.exists()){
                //优酷视频
                //遍历所有子文件夹
                File[] subFolders = folder.listFiles();
                if(subFolders == null){
                    // A null listing skips to the next card root. This block runs last for a root,
                    // so only this folder is given up.
                    continue;
                }
                for(File subFolder : subFolders){
                    if(!subFolder.isDirectory()){
                        continue;
                    }

                    // The .flv count is taken before any segments are converted below, so copies
                    // made by this scan are counted only on the next scan.
                    File[] subFiles = subFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.exists() && pathname.getAbsolutePath().endsWith(".flv");
                        }
                    });
                    //.flv文件个数大于2个时跳过该文件夹
                    if(subFiles != null && subFiles.length > 2){
                        continue;
                    }

                    // Records are collected per folder, so the folder is accepted or rejected as
                    // one group. Example: one .flv plus two converted segments gives three records
                    // and is kept; a fourth qualifying file would drop the whole folder.
                    Set<MediaInfo> videoSet = new HashSet<MediaInfo>();

                    //遍历下面所有文件
                    File[] files = subFolder.listFiles();
                    if(files == null){
                        continue;
                    }
                    for(File file : files){
                        // Files shorter than minSegmentSize are ignored, whatever their name.
                        if(!file.exists() || file.length() < minSegmentSize){
                            continue;
                        }

                        String filePath = file.getAbsolutePath();
                        if(filePath.toLowerCase().endsWith(".flv")){
                            MediaInfo media = new MediaInfo();
                            media.videoPath = file.getAbsolutePath();
                            media.name = file.getName();
                            media.bucket = "优酷视频";
                            media.type = "video";
                            media.date_modified = new Date(subFolder.lastModified());
                            videoSet.add(media);
                        }else if(!filePath.contains(".")){
                            String newFilePath = filePath + ".flv";
                            if(!(new File(newFilePath)).exists()
                                    && !copyAndStripHeader(filePath, newFilePath)){
                                continue;
                            }
                            MediaInfo media = new MediaInfo();
                            media.videoPath = newFilePath;
                            media.name = file.getName() + ".flv";
                            media.bucket = "优酷视频";
                            media.type = "video";
                            media.date_modified = new Date(subFolder.lastModified());
                            videoSet.add(media);
                        }
                    }

                    //视频分段文件个数不超过3个时才加入结果
                    if(videoSet.size() <= 3){
                        resultSet.addAll(videoSet);
                    }
                }
            }
        }

        return resultSet;

    }

    /**
     * Copies src to desc, dropping the bytes before a three-byte marker found in the first chunk
     * read (at most 2048 bytes); everything after that chunk is copied unchanged. Returns true on
     * success. Any exception deletes desc and returns false.
     */
    public static boolean copyAndStripHeader(String src, String desc){
        byte[] pattern = new byte[]{0x46, 0x4c, 0x56};//flv文件头的关键字
        int patternIndex = 0;
        try {
            File descFile = new File(desc);
            if (!descFile.exists()) {
                descFile.createNewFile();
            }
            FileInputStream is = new FileInputStream(src);
            FileOutputStream os = new FileOutputStream(desc);
            int bytesRead = 0;
            int offset = 0;
            byte[] buffer = new byte[2048];
            bytesRead = is.read(buffer);
            // Tries offsets 0 through bytesRead-4; a hit breaks with offset at the marker's first
            // byte.
            for(offset=0; offset<bytesRead-pattern.length; offset++){
                if(buffer[offset] == pattern[patternIndex]
                        && buffer[offset+1] == pattern[patternIndex+1]
                        && buffer[offset+2] == pattern[patternIndex+2]){
                    break;
                }
            }
            // 未找到文件头时从第34个字节开始写
            offset = offset>=bytesRead-pattern.length?34:offset;
            // Example: a marker at offset 10 in a full 2048-byte read writes 2038 bytes from
            // there. With no marker, it writes 2048-34 = 2014 bytes.
            os.write(buffer, offset, bytesRead - offset);
            // The rest of src is copied as read, with no further search.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting desc means a failed copy leaves no file behind, so the existence check in
            // scanDownloadedVideos cannot pick it up later.
            new File(desc).delete();
            return false;
        }
    }

    /**
     * Static accessor read by the anonymous FileFilter in scanDownloadedVideos.
     */
    public static int getMinVideoSize() {
        return minVideoSize;
    }

    /**
     * Static bridge that lets the anonymous FileFilter in scanVideoDirs reach the instance check.
     */
    public static boolean isVideoPath(VideoScanner videoScanner, String path) {
        return videoScanner.isVideoFile(path);
    }

    //扫描DIR
    public final Set<MediaInfo> scanVideoDirs() {
        Set<MediaInfo> resultSet = new HashSet<>();
        if (!StringUtils.isNotEmpty(sdCardPaths)) {
            return resultSet;
        }
        // Lists only existing regular files with a video extension; the size limit is applied
        // afterwards.
        FileFilter fi = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.exists() && pathname.isFile() && isVideoPath(VideoScanner.this, pathname.getAbsolutePath());
            }
        };
        // Each folder in videoDirs is tried under each card root, and folders that do not exist
        // are skipped.
        for (int i = 0; i < VideoScanner.videoDirs.length; i++) {
            for (int j = 0; j < sdCardPaths.size(); j++) {
                String mediaPath = sdCardPaths.get(j) + "/" + VideoScanner.videoDirs[i];
                File mediaDir = new File(mediaPath);
                if (mediaDir.exists()) {
                    File[] fileList = mediaDir.listFiles(fi);
                    if (fileList != null){
                        for (File file : fileList) {
                            // Files of minVideoSize bytes or less are dropped here, so a file of
                            // exactly 204,800 bytes is left out.
                            if (!file.exists() || file.length()<= VideoScanner.minVideoSize) {
                                continue;//过滤异常文件
                            }
                            MediaInfo media = new MediaInfo();
                            media.videoPath = file.getAbsolutePath();
                            media.name = file.getName();
                            // The bucket is the parent folder's name, e.g. Camera for
                            // DCIM/Camera/, with sdcard as the fallback when there is no parent.
                            media.bucket = file.getParentFile() == null ? "sdcard" : file.getParentFile().getName();
                            media.type = "video";
                            media.date_modified = new Date(file.lastModified());
                            resultSet.add(media);
                        }
                    }
                }
            }
        }
        return resultSet;
    }
    //从数据表中获取视频
    @SuppressLint("Range")
    public final Set<MediaInfo> queryMediaStoreVideos(){
        Set<MediaInfo> resultSet = new HashSet<>();
        Uri MEDIA_PATH = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] VIDEO_PROJECTION = new String[]{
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
                MediaStore.Video.Media.LONGITUDE
        };
        String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        // Without permission to read the table, the query throws SecurityException; it is printed,
        // the cursor stays null and an empty set is returned.
        try {
            cursor = context.getContentResolver().query(MEDIA_PATH,
                    VIDEO_PROJECTION, null, null, order);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(VIDEO_PROJECTION[0]));
                String path = cursor.getString(cursor
                        .getColumnIndex(VIDEO_PROJECTION[1]));
                // Rows with no path, an extension isVideoFile rejects, or no file on disk are
                // skipped.
                if (StringUtils.isEmpty(path) || !isVideoFile(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                String name = cursor.getString(cursor
                        .getColumnIndex(VIDEO_PROJECTION[4]));
                String bucket = cursor.getString(cursor
                        .getColumnIndex(VIDEO_PROJECTION[5]));
                int column_index = cursor.getColumnIndex(VIDEO_PROJECTION[2]);
                // DURATION is in milliseconds; dividing by 1000 gives seconds, so 125000 becomes
                // 125.0.
                float duration = cursor.getInt(column_index) * 1f / 1000f;
                long date_modified = cursor.getLong(cursor
                        .getColumnIndex(VIDEO_PROJECTION[6]));
                int width = cursor.getInt(cursor
                        .getColumnIndex(VIDEO_PROJECTION[7]));
                int height = cursor.getInt(cursor
                        .getColumnIndex(VIDEO_PROJECTION[8]));
                int size = cursor.getInt(cursor
                        .getColumnIndex(VIDEO_PROJECTION[3]));
                double latitude = cursor.getDouble(cursor
                        .getColumnIndex(VIDEO_PROJECTION[9]));
                double longitude = cursor.getDouble(cursor
                        .getColumnIndex(VIDEO_PROJECTION[10]));
                // Since && binds tighter than ||, a row is skipped if both dimensions are known
                // and under 200 px, or if its size is known and under minVideoSize. Example:
                // 320x240 at 100,000 bytes is skipped on size, while a row with width, height and
                // size all 0 is kept.
                if ((width > 0 && height > 0) && (width < 200 && height < 200) || size > 0 && size < minVideoSize)
                    continue;
                // DATE_MODIFIED is in seconds, hence the factor of 1000. A value of 0 is replaced
                // below by the file's own timestamp.
                MediaInfo media = new MediaInfo(id, path, name, bucket, size, width, height, new Date(date_modified * 1000), "video", latitude, longitude);
                if (date_modified == 0)
                    media.date_modified = new Date(file.lastModified());
                media.duration = duration;
                resultSet.add(media);
            }
            cursor.close();
        }
        return resultSet;
    }

}
