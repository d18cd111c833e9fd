/*
 * Holds one gallery item, photo or video, with its selection, crop, rotation and clip state. The
 * path picked by type is its identity: equals and hashCode use imagePath for photos and videoPath
 * for videos, ignoring case, so two entries for the same file match in lists and maps.
 * transToPhoto turns the item into an AlbumBean with display-oriented dimensions, remote paths
 * built from file MD5 hashes, and an etag.
 */
package cn.galvivo.module_publish.model.bean;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import cn.galvivo.module_publish.utils.SerObjects;

import java.io.Serializable;
import java.util.Date;

import app.util.HashUtil;
import app.util.JsonUtils;
import app.util.StringUtils;

public class MediaInfo implements Serializable {
    private static final long serialVersionUID = 1915651470274048475L;

    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";

    public long id;
    public String imagePath;
    public String videoPath;
    public String name;
    public String bucket;
    public int size;
    public int width;
    public int height;
    public Date date_modified;

    public int orientation;
    public String type;
    /**
     * Transient, so Java serialization and Gson's JSON output both leave it out.
     */
    public transient boolean isRunning;

    public String md5;
    public double latitude;
    public double longitude;

    public String videoTempPath;
    public String videoTempEtag;
    public int videoDegree;
    public float volume = -1;

    /**
     * Defaults to -1, the value of VIDEO_CROP_ORIGIN. The values -2 and -3 select the other crop
     * modes declared below.
     */
    public int videoCropMode = -1;
    public Rect imageRect;
    public int videoTop = -1;
    public boolean videoAvaiable = true;

    //图片编辑相关
    public String imageTempPath;
    public String imageTempEtag;
    public String imageCropPath; //裁剪后图片的本地路径
    public SerObjects.SerMatrix imageCropMatrix;//裁剪后的框在原图片上面的矩阵
    public LocalVideoJSONBean.Rect rect;
    public int picRotateDegree;
    public int viewRotateDegree;//旋转角度
    public int picLeft;
    public int picRight;
    public int picTop;
    public int picBottom;
    public int picRotateCount;


    //裁切视频相关
    public float videoClipStart;//视频截取开始时间
    public float videoClipEnd;//视频截取结束时间
    public float cropDuration;//裁剪时长
    public float duration;//视频时长

    public String uploadPath;

    public String logoPath;
    public String logoEtag;

    public int outerPos;//外部素材列表的第几个
    public int innerPos;//内部素材列表的第几个

    public String dateStr; //视频日期分组标题
    public String subText;

    public int selectNum; //选择的数量

    public int secondEditPosition;//从哪儿跳转到第二次编辑

    public int logoWidth,logoHeight;


    public static final int VIDEO_CROP_ORIGIN = -1;

    public static final int VIDEO_CROP_RECT = -2;

    public static final int VIDEO_CROP_16_9 = -3;

    public boolean videoCrop;

    //------------------------------------------------------
    /**
     * 默认构造函数
     */
    public MediaInfo() {
    }

    /**
     * Stores filePath in imagePath or videoPath according to type. Any other type keeps neither. A
     * null type throws after only id has been set.
     */
    public MediaInfo(long id, String filePath, String name, String bucket, int size, int width, int height, Date date_modified, String type, double latitude, double longitude, int orientation) {
        super();
        this.id = id;

        if (type.equals(MediaInfo.TYPE_PHOTO)) {
            this.imagePath = filePath;
        } else if (type.equals(MediaInfo.TYPE_VIDEO)) {
            this.videoPath = filePath;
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
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof MediaInfo) {
            MediaInfo info = (MediaInfo) obj;
            String path1 = "";
            // Only this object's type is checked, so a photo matches any MediaInfo whose imagePath
            // equals its own, ignoring case. A null own path compares as the empty string, which
            // never equals a null path on the other side.
            if (type.equals(TYPE_PHOTO)) {
                path1 = imagePath != null ? imagePath : path1;
            } else if (type.equals(TYPE_VIDEO)) {
                path1 = videoPath != null ? videoPath : path1;
            }
            if (type.equals(TYPE_PHOTO)) {
                return path1.equalsIgnoreCase(info.imagePath);
            } else if (type.equals(TYPE_VIDEO)) {
                return path1.equalsIgnoreCase(info.videoPath);
            }
            // Types other than photo or video fall back to identity comparison.
            return super.equals(obj);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        String path1 = null;
        // Any type other than photo hashes videoPath. Lower-casing keeps hashes equal for paths
        // that equals treats as the same, and an empty or null path hashes to 0.
        if (type.equals(TYPE_PHOTO)) {
            path1 = imagePath;
        } else {
            path1 = videoPath;
        }
        if (StringUtils.isNotEmpty(path1)) {
            return path1.toLowerCase().hashCode();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public AlbumBean transToPhoto(){
        AlbumBean bean = new AlbumBean();
        bean.size = size;
        bean.orientation = orientation;
        bean.type = type;
        if("photo".equals(type)) {
            // Swaps the dimensions when orientation is 90 or 270, so 4000x3000 at 90 degrees
            // becomes 3000 wide and 4000 high.
            bean.width_pixel = orientation % 180 != 90 ? width: height;
            bean.height_pixel = orientation % 180 != 90 ? height:width;
            bean.absolute_path = imagePath;
            String[] image_name = imagePath.split("\\.");
            if(image_name.length > 1) {
                // The remote path is a fixed photos prefix, the file's MD5 and its extension. A
                // path with no dot leaves bean.path unset.
                bean.path = "caiyou/photos/" + HashUtil.fileMd5(imagePath )+"."+image_name[image_name.length - 1];
            }

        } else {
            // Videos swap on videoDegree instead, whenever it is not a multiple of 180.
            bean.width_pixel = videoDegree % 180 == 0 ? width: height;
            bean.height_pixel = videoDegree % 180 == 0 ? height: width;
            bean.absolute_path = videoPath;
            bean.duration = duration;
            bean.photo_absolute_path = imageTempPath;
            bean.photo_etag = HashUtil.fileMd5(bean.photo_absolute_path);

            String[] video_name = videoPath.split("\\.");
            if(video_name.length > 1) {
                bean.path = "caiyou/videos/" + HashUtil.fileMd5(videoPath )+"."+video_name[video_name.length - 1];
            }

            String[] image_name1 = imagePath.split("\\.");
            if(image_name1 .length > 1) {
                // The extension comes from imagePath, while the hash comes from imageTempPath, the
                // file stored in photo_absolute_path.
                bean.photo_path = "caiyou/photos/" + HashUtil.fileMd5(imageTempPath)+"."+image_name1[image_name1.length - 1];
            }
        }

        // For videos etag hashes the video file, and photo_etag covers the thumbnail.
        bean.etag = HashUtil.fileMd5(bean.absolute_path);
        return bean;
    }
}
