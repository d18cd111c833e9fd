/*
 * Serializable description of one local video clip: source path, time window, rotation, volume,
 * pixel size, crop rectangle, checksums, filter, bit rate and material identifiers. It carries
 * data only; the nested Rect adds a readable toString.
 */
package cn.galvivo.module_publish.model.bean;

import java.io.Serializable;

public class LocalVideoJSONBean implements Serializable{
    public float rotate;
    public String path;
    public float start;
    public float end;
    public String scene_id;
    public float volume;
    public int videoWidth;
    public int videoHeight;
    public Rect rect; //截取矩形
    public String md5;
    public String etag;
    public String filter;
    public int bit_rate;

    public long material_id;
    public String material_user_name_zh;
    public String material_user_name_en;
    public String material_code;

    /**
     * Holds the crop as integer x, y, w, h; it is Serializable so it can travel inside the outer
     * bean, and toString prints all four for logging.
     */
    public static class Rect implements Serializable{
        public int x;
        public int y;
        public int w;
        public int h;

        @Override
        public String toString() {
            return "Rect{" +
                    "x=" + x +
                    ", y=" + y +
                    ", w=" + w +
                    ", h=" + h +
                    '}';
        }
    }
}
