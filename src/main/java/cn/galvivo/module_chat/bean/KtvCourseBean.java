/*
 * Holds a list of course entries, each describing a video item with image, MP4 and RTMP addresses,
 * size, duration and playback values.
 */
package cn.galvivo.module_chat.bean;

import java.util.List;

public class KtvCourseBean {
    public List<CourseInfo> list;

    /**
     * Also used as KtvJoinRoomData.video, so changing its fields changes that shape too.
     */
    public static class CourseInfo {
        public String id;
        public String name;
        public String race;
        public String info;
        public int enable;
        public String logo_path;
        public String logo_etag;
        public String logo_url;
        public String mp4_path;
        public String mp4_etag;
        public String mp4_url;
        public int duration;
        public int mp4_width;
        public int mp4_height;
        public String code;
        public String rtmp_url;
        public int volume;
        /**
         * A float, unlike every other numeric field here.
         */
        public float seek_to;
        public int pause;
    }
}
