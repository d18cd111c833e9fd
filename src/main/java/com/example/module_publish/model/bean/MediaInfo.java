/*
 * Holds one gallery item, photo, video or text, with its query metadata, image analysis values,
 * rotation and crop edits, trim window, upload and logo paths. equals and hashCode compare the
 * media path chosen by type, ignoring case. transToPhoto turns the item into an AlbumBean whose
 * upload paths are built as "photos/" or "videos/" plus the file etag and original extension.
 */
package com.example.module_publish.model.bean;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.example.module_publish.utils.SerObjects.SerMatrix;

import java.io.Serializable;
import java.util.Date;

import common.CheckUtils;
import common.JsonUtils;
import common.FileNameUtils;

public class MediaInfo implements Serializable {
    /**
     * Fixed so Java serialization keeps accepting stored objects while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1915651470274048475L;
    /**
     * 资源id
     */
    public long id;
    public String name;
    public String bucket;
    public int size;
    public int width;
    public int height;
    public Date date_modified;
    public String type;
    public String imagePath;
    public String videoPath;
    public double latitude;
    public double longitude;
    public double blur;
    public double gray_py;
    public double gray_distribution_var;
    public double equa_gray_distribution_var;
    public long dhash;
    public int picRotateDegree;
    public int picRotateCount = 0;
    public int picLeft;
    public int picTop;
    public int picRight;
    public int picBottom;
    public int videoDegree;
    public int videoTop = -1;
    public String dateStr;
    public boolean videoCrop = false;
    public int outerPos;
    public int innerPos;
    /**
     * Transient, so Java serialization skips it and a deserialized object starts with false.
     */
    public transient boolean isRunning;
    public boolean isselect;
    public int selectNum;
    public String material_code;
    public int secondEditPosition;
    public int orientation;
    public String videoTempPath;
    public String videoTempEtag;
    public float duration;


    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_TEXT = "text";
    public static final int VIDEO_CROP_ORIGIN = -1;
    public static final int VIDEO_CROP_RECT = -2;
    public static final int VIDEO_CROP_16_9 = -3;

    public long material_id;
    public String material_user_name_zh;
    public String material_user_name_en;
    /**
     * Starts at -1, the value of VIDEO_CROP_ORIGIN.
     */
    public int videoCropMode = -1;

    public String imageCropPath;
    public String imageTempPath;

    public String imageTempEtag;

    public SerMatrix imageCropMatrix;

    public String uploadPath;

    public String subText;

    public Rect imageRect;
    public int viewRotateDegree;
    public LocalVideoJSONBean.Rect rect;
    public String md5;

    public String logoPath;
    public String logoEtag;

    public float videoClipStart;
    public float videoClipEnd;
    public float cropDuration;
    public float volume = -1;

    public boolean videoAvaiable = true;

    public int logoWidth;
    public int logoHeight;

    public MediaInfo() {
    }

    /**
     * type must be non-null; mediaPath goes to imagePath for a photo or videoPath for a video, and
     * any other type stores no path.
     */
    public MediaInfo(long id, String mediaPath, String name, String bucket, int size, int width, int height, Date date_modified, String type, double latitude, double longitude) {
        this.id = id;
        if (type.equals(TYPE_PHOTO)) {
            this.imagePath = mediaPath;
        } else if (type.equals(TYPE_VIDEO)) {
            this.videoPath = mediaPath;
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

    /**
     * Only this object's type picks which path is compared. A null path here becomes "", and
     * equalsIgnoreCase returns false against a null path on the other side. Text items fall
     * through to Object.equals, which is identity only.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MediaInfo) {
            MediaInfo info = (MediaInfo) obj;
            String path = "";
            if (type.equals(TYPE_PHOTO)) {
                path = imagePath!=null?imagePath:"";
            } else if(type.equals(TYPE_VIDEO)){
                path = videoPath!=null?videoPath:"";
            }
            if(type.equals(TYPE_PHOTO)){
                return path.equalsIgnoreCase(info.imagePath);
            } else if(type.equals(TYPE_VIDEO)){
                return path.equalsIgnoreCase(info.videoPath);
            }
        }
        return super.equals(obj);
    }
    @Override
    public int hashCode() {
        String path = "";
        if (type.equals(TYPE_PHOTO)) {
            path = imagePath;
        } else {
            path = videoPath;
        }
        return CheckUtils.isNotEmpty(path)?path.toLowerCase().hashCode():0;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public AlbumBean transToPhoto() {
        AlbumBean bean = new AlbumBean();
        bean.size = this.size;
        // Width and height swap when videoDegree is not a multiple of 180, so 1920x1080 at 90
        // degrees becomes 1080x1920.
        bean.width_pixel = this.videoDegree %180 == 0?this.width:this.height;
        bean.height_pixel = this.videoDegree %180 == 0?this.height:this.width;
        bean.type = this.type;
        if (TYPE_PHOTO.equals(type)){
            bean.absolute_path = imagePath;
            String[] strings = imagePath.split("\\.");
            // A path with no dot, or ending in a dot, splits into one part, so no upload path is
            // set.
            if (strings.length > 1){
                bean.path = "photos/" + FileNameUtils.etagOf(imagePath)+"."+strings[strings.length-1];
            }
        } else {
            bean.absolute_path = this.videoPath;
            bean.duration = this.duration;
            bean.photo_absolute_path = this.imageTempPath;
            bean.photo_etag = FileNameUtils.etagOf(bean.photo_absolute_path);
            String[] strings = videoPath.split("\\.");
            if (strings.length > 1) {
                bean.path = "videos/"+ FileNameUtils.etagOf(videoPath)+"."+strings[strings.length-1];
            }
            // The photo extension comes from imagePath while its etag comes from imageTempPath.
            strings = imagePath.split("\\.");
            if (strings.length > 1) {
                bean.photo_path = "photos/"+ FileNameUtils.etagOf(imageTempPath)+"."+strings[strings.length-1];
            }
        }
        // etag always comes from absolute_path, the image for a photo or the video file otherwise.
        bean.etag = FileNameUtils.etagOf(bean.absolute_path);
        return bean;
    }
}
