/*
 * Describes one photo, video or text item with its crop, rotation, volume and image-analysis
 * values, mostly as public fields that callers set directly. The constructor puts the given path
 * into imagePath or videoPath depending on type. equals and hashCode identify photos and videos by
 * that path, ignoring letter case.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;
import java.util.Date;

import app.util.StringUtils;

public class MediaInfo implements Serializable {

    /**
     * 在合成时，视频的缩放和裁剪
     */
    public static final int VIDEO_CROP_ORIGIN = -1;
    /**
     * These negative codes line up with videoCropMode: its starting value -1 is VIDEO_CROP_ORIGIN
     * and -2 is VIDEO_CROP_RECT.
     */
    public static final int VIDEO_CROP_RECT = -2;
    public static final int VIDEO_CROP_16_9 = -3;

    private static final long serialVersionUID = 1915651470274048475L;

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_TEXT = "text";
    /**
     * transient, so Java serialization skips it and a deserialized copy reads false.
     */
    public transient boolean isRunning;
    public String dateStr;
    public float videoClipStart;
    public float videoClipEnd;

    public boolean isselect;

    public long id;
    public String imagePath;
    public String imageTempPath;
    public String imageTempEtag;
    public String videoTempPath;
    public String videoTempEtag;
    public String videoPath;
    public String name;//图片或视频的名称
    public String bucket;//图片或视频的所属文件目录
    public int size;
    public int width;
    public int height;
    public Date date_modified;
    public String type;
    public double latitude;
    public double longitude;
    public double gray_py;
    public double blur;
    public long dhash;
    public float duration;
    public float cropDuration;
    public String logoPath;
    public String logoEtag;
    public int logoWidth;
    public int logoHeight;
    public boolean videoCrop;/*视频是否需要被剪切*/
    public boolean videoAvaiable = true;
    public int picLeft;
    public int picTop;
    public int picRight;
    public int picBottom;
    public int picRotateCount;/* rotate count。 */
    public int innerPos;//当前进行裁剪的图片在二屏集合中的位置
    public int outerPos; //当前进行裁剪的图片在外部集合中的位置
    /**
     * 用户设置的turn Degree
     */
    public int viewRotateDegree;

    public int videoTop = -1;

    public int secondEditPosition;
    /**
     * videoDegree 指视频需要转动的角度
     */
    public int videoDegree;
    /**
     * videoCropMode -1为初始状态，-2为自由裁剪
     */
    public int videoCropMode = -1;

    public int picRotateDegree;
    public int orientation;

    public String imageCropPath;/* 裁剪后的图片路径 */
    public String subText;/* 手动添加的内容 */
    public String uploadPath;

    public float volume = -1f;/* 音量 < 0 表示设置 默认音量 */
    public String md5;
    public String material_code;
    public long material_id;
    public String material_user_name_en;
    public String material_user_name_zh;
    public double equa_gray_distribution_var;//平均灰度方差
    public double gray_distribution_var;
    public int selectNum;

    public MediaInfo() {
    }

    /**
     * type must not be null, because type.equals would throw. For "photo" the path goes to
     * imagePath and for "video" to videoPath; any other type, such as "text", stores the path
     * nowhere.
     */
    public MediaInfo(long id, String imagePath, String name, String bucket, int size, int width, int height, Date date_modified, String type, double latitude, double longitude) {
        super();
        this.id = id;
        if (type.equals("photo")) {
            this.imagePath = imagePath;
        } else if (type.equals("video")) {
            this.videoPath = imagePath;
        }
        this.name = name;
        this.bucket = bucket;
        this.size = size;
        this.width = width;
        this.height = height;
        this.date_modified = date_modified;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MediaInfo) {
            MediaInfo otherMediaInfo = (MediaInfo) o;

            // The path is chosen by this object's type alone; the other object's type is not
            // checked. So a photo with imagePath "/a.JPG" equals any MediaInfo whose imagePath is
            // "/a.jpg". A null own path becomes an empty string, which never matches a null path.
            String selfPath = "";
            if (type.equals(TYPE_PHOTO)) {
                selfPath = imagePath != null ? imagePath : selfPath;
            } else if (type.equals(TYPE_VIDEO)) {
                selfPath = videoPath != null ? videoPath : selfPath;
            }
            if (type.equals(TYPE_PHOTO)) {
                return selfPath.equalsIgnoreCase(otherMediaInfo.imagePath);
            } else if (type.equals(TYPE_VIDEO)) {
                return selfPath.equalsIgnoreCase(otherMediaInfo.videoPath);
            }
        }
        // A type other than photo or video, or an argument that is not a MediaInfo, falls back to
        // identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the lowercased path so that paths equals treats as equal despite case get the
        // same hash; otherwise the hash is 0. Any type other than photo uses videoPath, and a null
        // type throws here as in equals.
        String hashStringTemp = type.equals(TYPE_PHOTO) ? imagePath : videoPath;
        return StringUtils.isNotEmpty(hashStringTemp) ? hashStringTemp.toLowerCase().hashCode() : 0;
    }
}
