/*
 * Fills a MediaInfo for a video file, using a cache keyed by the hash of the path string. The
 * cache holds a .jpg thumbnail and a .ser copy of the info, kept in THUMB_CACHE_DIR2. On a cache
 * miss it queries MediaStore when the id is still -1. When a thumbnail is wanted, it decodes the
 * first frame, scales it to a third of the screen width, rotates it by the video's rotation and
 * saves it as a JPEG at quality 80. It then stores the info so the next call can return from the
 * cache.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import app.AppContext;
import app.util.HashUtil;
import app.util.ObjectStore;
import app.util.StoragePaths;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.utils.ImageUtil;
import cn.galvivo.renderer.VideoReader;
import com.blankj.utilcode.util.ScreenUtils;

import java.io.File;

public class MediaInfoHelper {

    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "heic", "webp"};
    public static final String[] VIDEO_EXTENSIONS = {"3gp", "mp4", "m4v", "mts"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac"};

    public static void fillVideoInfo(MediaInfo vi, boolean getThumbnail) {
        // A null or empty path leaves vi untouched.
        if (TextUtils.isEmpty(vi.videoPath)) {
            return;
        }

        File videoFile = new File(vi.videoPath);
        if (!videoFile.exists()) {
            // A missing file zeroes the duration and asks the media scanner to rescan that path.
            vi.duration = 0;
            scanMediaFile(AppContext.INSTANCE.getAppContext(), vi.videoPath);
            return;
        }

        String videoMd5 = HashUtil.stringMd5(vi.videoPath);
        String imagePath = THUMB_CACHE_DIR2 + videoMd5 + ".jpg";
        String datPath = THUMB_CACHE_DIR2 + videoMd5 + ".ser";

        // 从缓存中获取
        if (new File(imagePath).exists()) {
            vi.imagePath = imagePath;
            // With a cached thumbnail, the .ser file is read only when vi still lacks a positive
            // duration, width or height.
            if (vi.duration > 0 && vi.width > 0 && vi.height > 0) {
                return;
            }
            Object o = ObjectStore.readObjectFile(datPath);
            if (o instanceof MediaInfo) {
                MediaInfo vi2 = (MediaInfo) o;
                if (vi2.duration > 0 && vi2.width > 0 && vi2.height > 0) {
                    vi.duration = vi2.duration;
                    vi.width = vi2.width;
                    vi.height = vi2.height;
                    return;
                }
            }
        }

        // 获取视频信息
        Context context = AppContext.INSTANCE.getAppContext();
        // MediaStore is queried only while no id is known. A miss asks the scanner to index the
        // file, and duration and size are then left to the frame decode below.
        if (vi.id == -1) {
            MediaInfo vi2 = MediaInfoQuery.queryVideoInfo(context, vi.videoPath);
            if (vi2 != null) {
                vi.id = vi2.id;
                vi.duration = vi2.duration;
                if (vi2.width > 0 && vi2.height > 0) {
                    vi.width = vi2.width;
                    vi.height = vi2.height;
                }
            } else {
                scanMediaFile(context, vi.videoPath);
            }
        }

        // 获取视频首帧
        if (!getThumbnail) {
            return;
        }
        VideoReader reader = new VideoReader(vi.videoPath);
        if (!reader.prepareSuccess) {
            vi.videoAvaiable = false;
            return;
        }
        Bitmap frame = reader.nextFrame();
        if (frame == null) {
            vi.videoAvaiable = false;
            reader.close();
            return;
        }

        int degree = reader.getVideoDegree();
        // The screen width is divided by 3 as an int first. A 1080-pixel screen and a 1920-pixel
        // frame give 360 / 1920 = 0.1875.
        float scale = (ScreenUtils.getScreenWidth() / 3) * 1f / frame.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        Bitmap dst = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        // createBitmap can return the source itself, so the frame is recycled only when a new
        // bitmap was made.
        if (dst != frame) {
            frame.recycle();
        }
        if (dst != null) {
            ImageUtil.INS.saveBitmapToFile(dst, imagePath, 80);
        }

        // update info
        if (vi.width <= 0 || vi.height <= 0) {
            // The fallback size comes from the decoded frame before scaling or rotation.
            vi.width = frame.getWidth();
            vi.height = frame.getHeight();
        }
        if (vi.duration <= 0) {
            vi.duration = (float) reader.getDuration();
        }

        // The info is written only after the thumbnail, so the cache check at the top finds both
        // files.
        ObjectStore.writeObjectFile(vi, datPath);

        reader.close();
    }

    public static void scanMediaFile(Context context, String videoPath) {
        try {
            Uri uri = Uri.fromFile(new File(videoPath));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String THUMB_CACHE_DIR = StoragePaths.rootDir + "cache/video_thumbs/";
    /**
     * The directory for the .jpg thumbnails and .ser info files used above.
     */
    public static final String THUMB_CACHE_DIR2 = StoragePaths.rootDir + "cache/video_thumbs2/";
}
