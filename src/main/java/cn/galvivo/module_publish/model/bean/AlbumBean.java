/*
 * Describes one picked photo or video for upload and, for photos, produces a scaled, upright copy.
 * compress copies the bean with deepCopy and writes a new file under the image directory. It
 * resizes that file so its short edge is SHORTEDGE, rotates it when orientation is set, and hashes
 * the result into etag. The source bean keeps its values.
 */
package cn.galvivo.module_publish.model.bean;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import cn.galvivo.utils.ImageUtil;

import com.google.gson.Gson;

import java.io.Serializable;

import app.util.HashUtil;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StoragePaths;

public class AlbumBean implements Serializable {

    public String type;
    public String absolute_path;
    public String path;
    public String etag;
    public int width_pixel;
    public int height_pixel;
    public int size;
    public float duration;
    public int orientation;
    public String photo_absolute_path;
    public String photo_path;
    public String photo_etag;
    /**
     * Target short edge in pixels. As an instance field it is also carried over by deepCopy's JSON
     * round trip.
     */
    private int SHORTEDGE = 960;

    public AlbumBean compress(){
        if(!"photo".equals(type)) {
            return this;
        }

        // Work is needed only when the short edge exceeds 960 or the image is rotated. Otherwise
        // the same instance is returned, so callers cannot count on getting a copy.
        if(Math.min(width_pixel,height_pixel) > SHORTEDGE || orientation != 0) {
            AlbumBean bean = deepCopy();
            int cur = Math.min(width_pixel,height_pixel);
            String[] absArr = absolute_path.split("\\.");
            // The new file is named by the current etag and keeps the source extension, the text
            // after the last dot.
            bean.absolute_path =  StoragePaths.imageDir + etag + "." + absArr[absArr.length - 1];
            if(cur > SHORTEDGE) {
                if(width_pixel >= height_pixel) {
                    bean.height_pixel = SHORTEDGE;
                    // Scales the long edge by the same factor and truncates: 4000x3000 becomes
                    // height 960 and width (int)(960/3000*4000) = 1280.
                    bean.width_pixel = (int) (SHORTEDGE * 1.0f / height_pixel * width_pixel);
                } else {
                    bean.width_pixel = SHORTEDGE;
                    bean.height_pixel = (int) (SHORTEDGE * 1.0f / width_pixel * height_pixel);
                }

                Logger.logWithTag("AlbumBean", "compress  " + width_pixel + "  " + height_pixel + "  " + bean.width_pixel + "  " + bean.height_pixel );

                bean.type = type;
                bean.path = path;
                if(orientation == 90 || orientation == 270) {
                    // For 90 or 270 degrees the target width and height are passed swapped, since
                    // transToPhoto stores them in rotated order.
                    ImageUtil.INS.compressImageWithLength(absolute_path,bean.absolute_path,bean.height_pixel,bean.width_pixel);
                } else {
                    ImageUtil.INS.compressImageWithLength(absolute_path,bean.absolute_path,bean.width_pixel,bean.height_pixel);
                }
            }

            // Rotation writes bean.absolute_path, read from the resized file or, without a
            // resize, from the source, which stays as it is.
            if (orientation != 0) {
                String rotateFrom = cur > SHORTEDGE ? bean.absolute_path : absolute_path;
                if ((orientation == 90) || (orientation == 270)) {
                    Bitmap bitmap = ImageUtil.INS.decodeFileAndRotate(rotateFrom, bean.height_pixel, bean.width_pixel, false, 0, orientation);
                    ImageUtil.INS.saveBitmapToFile(bitmap, bean.absolute_path, 100);
                } else {
                    Bitmap bitmap = ImageUtil.INS.decodeFileAndRotate(rotateFrom, bean.width_pixel, bean.height_pixel, false, 0, orientation);
                    ImageUtil.INS.saveBitmapToFile(bitmap, bean.absolute_path, 100);
                }
            }
            // Hashed after every write, so etag reflects the final file content rather than the
            // source.
            bean.etag =  HashUtil.fileMd5(bean.absolute_path);
            return bean;
        } else {
            return this;
        }
    }

    /**
     * Copies through a Gson JSON round trip. Only fields Gson serializes carry over, and nested
     * objects are rebuilt rather than shared.
     */
    public AlbumBean deepCopy() {
        Gson g = new Gson();
        String bean_string = g.toJson(this);
        AlbumBean bean = g.fromJson(bean_string, AlbumBean.class);
        return bean;

    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
