/*
 * Static helpers for moving a finished file into place and for finding encoder support for a MIME
 * type.
 */
package video.transcode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.io.File;

import app.util.StreamUtils;

public class MediaUtils {

    /**
     * 将转码后的视频文件移动到目标位置
     */
    public static void moveFile(String srcPath, String destPath) {
        // Copies, then deletes the source. A failed copy is printed and thrown on to the caller.
        try {
            File tmp = new File(srcPath);
            File tar = new File(destPath);
            StreamUtils.copyFile(tmp, tar);
            tmp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first encoder in the full codec list that lists mime, ignoring case, or null if
     * there is none. A null mime matches nothing, because equalsIgnoreCase(null) is false.
     */
    public static MediaCodecInfo.CodecCapabilities findEncoderCapabilities(String mime) {
        final MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (final MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (final String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return codecInfo.getCapabilitiesForType(mime);
                }
            }
        }
        return null;
    }
}
