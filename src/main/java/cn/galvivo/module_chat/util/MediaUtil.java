/*
 * Static helpers for the chat's media pickers: extension checks that look only at the file name
 * and never at the content, a media-scanner request, and loadVideoInfo. loadVideoInfo reads a
 * video's metadata into a MediaInfo and may write a cover image. It changes only the fields it can
 * read and marks the video unavailable when the file is missing or any read fails.
 */
package cn.galvivo.module_chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import app.util.StoragePaths;
import cn.galvivo.module_chat.bean.MediaInfo;

/** File-type checks by extension, media-scanner registration and video metadata for the chat's media pickers. */
public class MediaUtil {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mov", ".mkv", ".avi", ".flv", ".webm"};
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".aac", ".m4a", ".wav", ".amr", ".ogg", ".flac"};

    private static boolean hasExtension(String path, String[] extensions) {
        if (path == null) {
            return false;
        }
        // Lower-casing with the root locale makes the test case-insensitive on every device, so
        // "CLIP.MP4" matches ".mp4". Only the end of the path counts, so "a.mp4.txt" does not
        // match.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isAudioFile(String path) {
        return hasExtension(path, AUDIO_EXTENSIONS);
    }

    /** Tells the media scanner about a new or changed file, so galleries show it. */
    public static void scanMediaFile(Context context, String path) {
        if (path == null) {
            return;
        }
        // The scan runs in the background with no callback, so the caller is never told when it
        // ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Fills the video's duration (seconds) and frame size; with withThumbnail, also writes its
     * first frame to the cache as the cover (imagePath). A video that cannot be read is marked
     * unavailable.
     */
    public static void loadVideoInfo(MediaInfo info, boolean withThumbnail) {
        // This method only ever sets videoAvaiable to false, never back to true, and a null info
        // is simply ignored.
        if (info == null || info.videoPath == null || !new File(info.videoPath).exists()) {
            if (info != null) {
                info.videoAvaiable = false;
            }
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (duration != null) {
                // The duration comes as milliseconds in text, so "12345" becomes 12.345 seconds. A
                // non-numeric value throws and lands in the catch.
                info.duration = Long.parseLong(duration) / 1000f;
            }
            if (width != null && height != null) {
                info.width = Integer.parseInt(width);
                info.height = Integer.parseInt(height);
            }
            // A cover is made only when imagePath names no existing file, so a cover already
            // present is kept.
            if (withThumbnail && (info.imagePath == null || !new File(info.imagePath).exists())) {
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    // The name comes from the hash of the video's file name, so the same video
                    // always maps to the same cover file, and writing it again overwrites that
                    // file.
                    File cover = new File(StoragePaths.cacheDir, "cover_" + new File(info.videoPath).getName().hashCode() + ".jpg");
                    cover.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cover)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }
                    info.imagePath = cover.getPath();
                }
            }
        } catch (Exception e) {
            info.videoAvaiable = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
