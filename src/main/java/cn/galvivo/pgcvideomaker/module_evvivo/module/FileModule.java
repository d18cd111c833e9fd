/*
 * Answers script queries about local files by reading them on each call: a hash used as the etag,
 * the byte length, and for images or videos their pixel size, plus duration and bitrate for
 * videos. Each method builds a fresh HippyMap and resolves its promise with it, and nothing is
 * cached between calls. getPhotoInfo and getVideoInfo push the same five keys (path, etag, size,
 * width_pixel, height_pixel), so script can read either result the same way, and the video map
 * adds bit_rate and duration.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.media.MediaMetadataRetriever;

import com.blankj.utilcode.util.ImageUtils;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import com.blankj.utilcode.util.FileUtils;
import app.util.Logger;
import app.util.HashUtil;

/**
 * 提供文件相关的信息
 */
@HippyNativeModule(name = "FileModule")
public class FileModule extends HippyNativeModuleBase {
    public FileModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * 获取文件的 etag
     */
    @HippyMethod(name = "getEtag")
    public void getEtag(String path, Promise promise) {
        // The etag is whatever HashUtil.fileMd5 returns for this path; the same helper fills the
        // etag key in getPhotoInfo and getVideoInfo, so all three agree for one file.
        String etag = HashUtil.fileMd5(path);
        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("etag", etag);
        promise.resolve(evvivoMap);
    }

    /**
     * 获取图片文件的信息
     */
    @HippyMethod(name = "getPhotoInfo")
    public void getPhotoInfo(String path, Promise promise) {
        String etag = HashUtil.fileMd5(path);
        // Byte length from FileUtils.getLength, the same call getSize uses.
        long size = FileUtils.getLength(path);
        // ImageUtils.getSize gives a two-element array with width at index 0 and height at index
        // 1, which the pushes below read in that order.
        int[] imageSize = ImageUtils.getSize(path);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("path", path);
        evvivoMap.pushString("etag", etag);
        evvivoMap.pushLong("size", size);
        evvivoMap.pushInt("width_pixel", imageSize[0]);
        evvivoMap.pushInt("height_pixel", imageSize[1]);
        promise.resolve(evvivoMap);
    }

    /**
     * 获取文件大小
     */
    @HippyMethod(name = "getSize")
    public void getSize(String path, Promise promise) {
        long size = FileUtils.getLength(path);
        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushLong("size", size);
        promise.resolve(evvivoMap);
    }

    /**
     * 获取视频文件的信息
     */
    @HippyMethod(name = "getVideoInfo")
    public void getVideoInfo(String path, Promise promise) {
        // Reads the hash and size through the same helpers as getPhotoInfo, so the shared keys
        // match between the two maps; the dimensions come from the video metadata.
        String etag = HashUtil.fileMd5(path);
        long size = FileUtils.getLength(path);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An unreadable path rejects the promise.
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            promise.reject("getVideoInfo: " + e.getMessage());
            return;
        }
        // Width and height arrive as decimal strings, e.g. "1920" gives 1920; a missing key
        // becomes 0 instead of failing the call.
        String width_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        int[] imageSize = {width_str == null ? 0 : Integer.parseInt(width_str), height_str == null ? 0 : Integer.parseInt(height_str)};
        String duration_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Metadata duration is in milliseconds and becomes seconds, e.g. "12500" gives 12.5. A
        // missing value gives 0.
        double duration = duration_str == null ? 0 : Long.parseLong(duration_str) / 1000f;
        // The bitrate is passed through without scaling; a missing value also gives 0.
        String bit_rate_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        long bit_rate = bit_rate_str == null ? 0 : Long.parseLong(bit_rate_str);
        // Errors from release are only printed, so a failure here still lets the collected values
        // resolve.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the computed seconds and the raw bitrate under the getVideoInfo tag.
        Logger.logWithTag("getVideoInfo", "duration: " + duration + "," + bit_rate);

        HippyMap evvivoMap = new HippyMap();
        evvivoMap.pushString("path", path);
        evvivoMap.pushString("etag", etag);
        evvivoMap.pushLong("size", size);
        evvivoMap.pushInt("width_pixel", imageSize[0]);
        evvivoMap.pushInt("height_pixel", imageSize[1]);

        evvivoMap.pushLong("bit_rate", bit_rate);
        evvivoMap.pushDouble("duration", duration);
        promise.resolve(evvivoMap);
    }
}
