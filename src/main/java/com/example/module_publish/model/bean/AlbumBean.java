/*
 * Describes one album item for upload and can shrink a large photo. compress leaves videos and
 * photos whose shorter edge is at most 960 unchanged; otherwise it builds a new bean with that
 * edge at 960 and the aspect kept, writes the compressed image into the cache directory and
 * returns that bean.
 */
package com.example.module_publish.model.bean;

import androidx.annotation.NonNull;

import cn.galvivo.util.ImageUtil;

import java.io.Serializable;

import common.JsonUtils;
import common.LogUtils2;
import common.StoragePaths;

public class AlbumBean implements Serializable{
    public String type;
    public String path;
    public int size;
    public int width_pixel;
    public int height_pixel;
    public float duration;

    public String etag;

    public String absolute_path;    //原始文件路径

    public String photo_path;
    public String photo_etag;
    public String photo_absolute_path;

    /**
     * Target length, in pixels, of the shorter side after compress.
     */
    private int SHORTEDGE = 960;

    public AlbumBean compress() {
        if (!"photo".equals(type)) {
            return this;
        }
        if (Math.min(width_pixel, height_pixel) <= SHORTEDGE) {
            return this;
        }
        AlbumBean bean = new AlbumBean();
        if (width_pixel >= height_pixel) {
            //需要缩小的为height
            bean.height_pixel = SHORTEDGE;
            // Example: 4000x3000 makes height 960 and width 960 / 3000 * 4000 = 1280.
            bean.width_pixel = (int) (1.0f * bean.height_pixel /this.height_pixel*this.width_pixel);
        } else {
            //需要缩小的为width
            bean.width_pixel = SHORTEDGE;
            bean.height_pixel = (int) (1.0f * bean.width_pixel /this.width_pixel*this.height_pixel);
        }
        LogUtils2.log("AlbumBean","compress  "+this.width_pixel+"  "+this.height_pixel+"  "+bean.width_pixel + "  "+bean.height_pixel);
        bean.type = this.type;
        bean.path = this.path;
        bean.etag = this.etag;
        // Requires absolute_path to be set; the extension is the text after its last dot, and the
        // cache file is named by the etag plus that extension.
        String[] strings = absolute_path.split("\\.");
        bean.absolute_path = StoragePaths.cacheDir+ etag +"."+strings[strings.length-1];
        ImageUtil.INS.compressImageWithLength(absolute_path,bean.absolute_path,width_pixel,height_pixel);
        return bean;
    }
    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
