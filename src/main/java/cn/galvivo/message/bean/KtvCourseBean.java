/*
 * Holds a list of course entries, each with media URLs, local paths and etags for the video and
 * logo, plus playback settings such as volume, seek position, pause flag and video size.
 */
package cn.galvivo.message.bean;

import androidx.annotation.NonNull;

import java.util.List;

import app.util.JsonUtils;

public class KtvCourseBean {

    public List<CourseInfo> list;

    public static class CourseInfo {
        public int duration;
        public String id;
        public String code;
        public String logo_url;
        public String mp4_url;
        public String name;
        public String info;
        public String race;
        public int enable;
        public String mp4_path;
        public String mp4_etag;
        public String logo_path;
        public String logo_etag;
        public int volume;
        public String rtmp_url;
        public float seek_to;
        public int pause;
        public int mp4_width;
        public int mp4_height;

        @NonNull
        @Override
        public String toString() {
            // Printing an entry gives every field in JSON form through JsonUtils.
            return JsonUtils.toJson(this);
        }
    }
}
