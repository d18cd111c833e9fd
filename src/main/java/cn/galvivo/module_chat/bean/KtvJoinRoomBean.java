/*
 * Models a join-room result as a state code, a message and a data block. The data block gathers
 * room settings, several user records, a video typed as KtvCourseBean.CourseInfo, stream
 * parameters in LiveParam, the song in Playing, and lists typed with other beans such as
 * IMGiftMsg.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class KtvJoinRoomBean {
    public int state;
    public String msg;
    public KtvJoinRoomData data;

    public static class KtvJoinRoomData {
        /**
         * An int here, while IMGiftMsg keeps room_id as a String.
         */
        public int room_id;
        public int authority;
        public User anchor;
        public User inviter;
        public int role;

        public String room_name;
        public int room_mode;
        public String room_kind;
        public String room_announcement;
        public int living;

        public String room_password;
        public int expire;
        public long server_time;

        /**
         * Reuses the course entry type, so the data block shares its shape with KtvCourseBean's
         * list items.
         */
        public KtvCourseBean.CourseInfo video;
        public int course_style;

        public int wealth_level;
        public String logo_path;
        public String logo_etag;
        public User creator;
        public String barrage_placeholder;

        public List<String> user_tags;
        public int member_count;
        public List<User> uppers;
        public int room_minutes;

        public String user_name_color  ;

        public int is_hide ;
        public String hide_name;
        public String hide_location;
        public String hide_icon;

        public LiveParam live_param ;

        /**
         * Raw Map with no type arguments; entries come back as Object and need casts.
         */
        public Map rank_route;
        /**
         * Typed as IMGiftMsg, so each element has the same fields parse fills there.
         */
        public List<IMGiftMsg> boxes;
        public Playing playing;
        public int is_playing;
        public int is_mute;
        public List<LiveColorBarrage>  barrage_list;
        public List<LiveAnimalListItemBean> live_animal_list;

        public String error_msg;
    }

    // KTV 推流参数
    public static class LiveParam {
        /**
         * Field names here are camelCase, unlike the snake_case used elsewhere in these beans, so
         * any name-based mapping must use these exact spellings.
         */
        public String livePublishUrl;
        public String roomToken;
        public String privateMapKey;
        public String userSig;
        public boolean isTrtc;

        public int videoWidth;
        public int videoHeight;
        public int fps;
        public int videoGOP;
        public int videoBitRate;
        public int minBitRate;
        public int maxBitRate;
        public int audioSampleRate;
        public int audioChannels;
        public int audioBitRate;
        /**
         * Begins with capitals, so name-based mapping needs the key spelled HWCodecEnable exactly.
         */
        public boolean HWCodecEnable;

    }


    /**
     * Implements Serializable on its own, although KtvJoinRoomBean and its data class do not. All
     * its fields are Strings or primitives, so it serializes without further work.
     */
    public static class Playing implements Serializable {
        public String artist;
        public String name;
        public long play_time;
        public int duration;
        public String song_id;
        public String lyric_url;
        public String lyric_md5;
        public String lyric_role;
        public int room_id;
        public int size;

        public int lyric_offset;
        public int lyric_pause;

        /**
         * An int user id paired with a separate String name; neither field is derived from the
         * other.
         */
        public int chorus_user_id;
        public String chorus_user_name;
        public int chorus_expire;
    }
}
