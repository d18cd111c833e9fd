/*
 * Collects absolute paths of image, video and audio files for the requested types. findMediaFiles
 * makes one list per requested type and has collectMedia fill them. collectMedia does a recursive
 * walkDirectory pass from the root, then adds the offline videos from LocalMediaScanner.
 * findMediaFiles then removes the caller's excluded paths, hands each remaining path to
 * MediaUtil.scanMediaFile and returns the lists keyed by type.
 */
package cn.galvivo.module_chat.util;

import android.graphics.BitmapFactory;

import app.AppContext;
import cn.galvivo.module_chat.bean.LocalVideoInfo;
import cn.galvivo.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScanner {
    /**
     * Receives each file and folder the walk lists. walkDirectory calls it with no null check, so
     * a non-null visitor is needed whenever the walk can list entries.
     */
    public interface FileVisitor {
        void visit(File file);
    }

    public static HashMap<String, ArrayList<String>> findMediaFiles(File rootFolder, List<String> dataTypes,
                                                                    HashMap<String, List<String>> filter, FileVisitor visitor) {
        // A null or non-directory root falls back to the SD-card path from SDCardUtils.
        if (rootFolder == null || !rootFolder.isDirectory()) {
            rootFolder = new File(SDCardUtils.INS.getSDPath());
        }
        HashMap<String, ArrayList<String>> ret = new HashMap<String, ArrayList<String>>();
        // With no requested types the map comes back with no keys at all; otherwise it always
        // holds all three keys.
        if (dataTypes == null || dataTypes.size() == 0) {
            return ret;
        }
        // A null list marks a type as not requested: the walk skips it and the map carries null
        // under its key. Example: dataTypes ["video"] gives {"image": null, "video": [...],
        // "audio": null}.
        ArrayList<String> imgList = dataTypes.contains("image") ? new ArrayList<String>() : null;
        ArrayList<String> videoList = dataTypes.contains("video") ? new ArrayList<String>() : null;
        ArrayList<String> audioList = dataTypes.contains("audio") ? new ArrayList<String>() : null;

        collectMedia(rootFolder, imgList, videoList, audioList, visitor);

        // removeAll drops every occurrence of each listed path, including paths that were
        // collected twice.
        if (filter != null) {
            if (filter.get("image") != null && imgList != null) imgList.removeAll(filter.get("image"));
            if (filter.get("video") != null && videoList != null) videoList.removeAll(filter.get("video"));
            if (filter.get("audio") != null && audioList != null) audioList.removeAll(filter.get("audio"));
        }

        if (imgList != null) {
            for (String path : imgList) {
                MediaUtil.scanMediaFile(AppContext.INSTANCE.getAppContext(), path);
            }
        }
        if (videoList != null) {
            for (String path : videoList) {
                MediaUtil.scanMediaFile(AppContext.INSTANCE.getAppContext(), path);
            }
        }
        if (audioList != null) {
            for (String path : audioList) {
                MediaUtil.scanMediaFile(AppContext.INSTANCE.getAppContext(), path);
            }
        }
        ret.put("image", imgList);
        ret.put("video", videoList);
        ret.put("audio", audioList);
        return ret;
    }

    public static void collectMedia(File currentFolder,
                                    List<String> imgList, List<String> videoList,
                                    List<String> audioList, FileVisitor visitor) {
        walkDirectory(currentFolder, imgList, videoList, audioList, visitor);

        // Offline videos are appended after the walk, with no check against paths the walk already
        // added.
        if (videoList != null) {
            for (LocalVideoInfo videoInfo : LocalMediaScanner.listOfflineVideos(visitor)) {
                videoList.add(videoInfo.getPath());
            }
        }
    }

    /**
     * Recursive walk. Hidden folders and any path containing "cn.galvivo" are skipped, along with
     * everything beneath them.
     */
    public static void walkDirectory(File currentFolder,
                                     List<String> imgList, List<String> videoList,
                                     List<String> audioList, FileVisitor visitor) {
        if (currentFolder == null) {
            return;
        }
        if (!currentFolder.isDirectory()) {
            return;
        }
        if (currentFolder.getName().startsWith(".")) {
            return;
        }

        if (currentFolder.getAbsolutePath().contains("cn.galvivo")) {
            return;
        }

        // With no list to fill, the folder is not read and the visitor is not called.
        if (imgList == null && videoList == null && audioList == null) {
            return;
        }

        File[] files = currentFolder.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // The visitor runs before classification, so it also sees folders and files that end
            // up in no list.
            visitor.visit(file);
            if (file.isDirectory()) {
                walkDirectory(file, imgList, videoList, audioList, visitor);
            } else {
                // Tests run image, then video, then audio; a path the image test accepts is never
                // offered to the other lists, even when it is dropped below.
                if (imgList != null && MediaUtil.isImageFile(file.getAbsolutePath())) {
                    if (file.getAbsolutePath().contains("/Android/data/")) {// 过滤掉一些特定的文件
                        continue;
                    }

                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), o);

                    // Keeps images with either side of at least 200 px, plus any path ending in
                    // lowercase .gif. Example: 150x250 is kept and 150x150 is dropped. An
                    // unreadable file leaves both sizes at -1, so only the .gif suffix keeps it.
                    if (o.outWidth >= 200 || o.outHeight >= 200 || file.getAbsolutePath().endsWith(".gif")) {
                        imgList.add(file.getAbsolutePath());
                    }
                } else if (videoList != null && MediaUtil.isVideoFile(file.getAbsolutePath())) {
                    videoList.add(file.getAbsolutePath());
                } else if (audioList != null && MediaUtil.isAudioFile(file.getAbsolutePath())) {
                    audioList.add(file.getAbsolutePath());
                }
            }
        }
    }

}
