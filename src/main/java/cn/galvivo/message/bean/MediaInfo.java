/*
 * Describes one photo or video chosen by the user, with its path, size, dimensions, modification
 * date and location. It also holds editing state: the crop rectangle, clip range, rotations,
 * volume, temporary and cropped files with their etags, and material and gray-level values. The
 * type field links the parts: the constructor uses it to store the single path argument as either
 * imagePath or videoPath, and hashCode uses it to choose which of those paths to hash.
 */
package cn.galvivo.message.bean;

import java.io.Serializable;
import java.util.Date;

import app.util.StringUtils;

public class MediaInfo implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized instances be read back after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1915651470274048475L;

    public long id;
    public String imagePath;
    public String videoPath;
    public String uploadPath;//分享时上传路径
    public String name;
    public String bucket;//不同的名字是分到不同的文件夹里的
    public int size;
    public int width;
    public int height;
    public Date date_modified;
    public String type;
    public boolean isselect; // 自定义的，是否选中

    public double latitude;
    public double longitude;
    public String subText;  // 视频、图片下面显示文字【视频显示时长，图片显示尺寸】

    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_TEXT = "text";

    public float duration;  //视频总时长
    public float cropDuration; //视频裁剪，裁剪后的总时长

    /**
     * 选择了视频后可以自己裁剪
     */
    public float videoClipStart;
    public float videoClipEnd;

    public int orientation;
    public double blur;
    public int secondEditPosition; //可修改剪切的时长的位置

    public long dhash;

    public int picLeft;//剪切
    public int picBottom;
    public int picTop;
    public int picRight;

    public float volume = -1;

    public int innerPos;
    public int outerPos;

    public int picRotateDegree;//图片预定义旋转
    public int picRotateCount; //图片预定义旋转次数
    public int viewRotateDegree;//空间旋转
    public String logoPath; //封面图
    public int logoWidth;
    public int logoHeight;
    public String logoEtag;

    public String imageTempPath;//图片临时文件 用于合成
    public String imageCropPath;
    public String imageTempEtag;
    public String videoTempPath;

    public String videoTempEtag;

    public String dateStr; //日期

    public int selectNum = 0;
    public boolean videoCrop = false;
    public String material_code;
    public long material_id;
    public int videoDegree; //视频预定义旋转
    /**
     * Video crop mode starts at VIDEO_CROP_ORIGIN; all three crop-mode constants are negative.
     */
    public int videoCropMode = VIDEO_CROP_ORIGIN; //视频裁剪模式
    public int videoTop = -1;
    public String md5;
    public boolean videoAvaiable = true;
    public String material_user_name_en;
    public String material_user_name_zh;
    public double gray_py;
    public double gray_distribution_var;
    public double equa_gray_distribution_var;

    /**
     * Java serialization does not write this field, so a deserialized object has it set to false.
     */
    public transient boolean isRunning;

    /**
     * This constructor leaves type null, so type must be assigned before hashCode is called.
     */
    public MediaInfo(){
    }
    /**
     * These are the only values declared for videoCropMode: -1, -2 and -3.
     */
    public static final int VIDEO_CROP_ORIGIN = -1;

    public static final int VIDEO_CROP_RECT = -2;
    public static final int VIDEO_CROP_16_9 = -3;

    @Override
    public int hashCode() {
        String savePath = "";
        // type must be non-null here. Any type other than photo, including text, hashes videoPath.
        if (this.type.equals(TYPE_PHOTO)) {
            savePath = this.imagePath;
        } else {
            savePath = this.videoPath;
        }
        if (StringUtils.isNotEmpty(savePath)) {
            // The path is lowercased before hashing, so "/DCIM/A.jpg" and "/dcim/a.jpg" give the
            // same hash. When the chosen path is empty, the hash is 0.
            return savePath.toLowerCase().hashCode();
        }
        return 0;
    }

    public MediaInfo(long id, String imgPath, String name, String bucket,
                     int size, int width, int height, Date date_modified,
                     String type, double latitude, double longitude) {

        this.id = id;
        // type must be non-null. A type that is neither photo nor video, such as text, leaves both
        // imagePath and videoPath unset.
        if (type.equals(TYPE_PHOTO)) {
            this.imagePath = imgPath;
        } else if (type.equals(TYPE_VIDEO)) {
            this.videoPath = imgPath;
        }

        this.name = name;
        this.bucket = bucket;
        this.size = size;
        this.width = width;
        this.height = height;
        this.date_modified = date_modified;
        this.type = type;

        //图片或者视频本身地址的经纬度获取
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
