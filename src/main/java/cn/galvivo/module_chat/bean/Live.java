/*
 * Holds one live room's data as read from a server JSON object. parse copies a fixed set of keys
 * into the fields; the other fields are filled by setters or by direct assignment elsewhere. Most
 * getters return the stored field as is. getRoom_id and getSelected are the exceptions: they
 * substitute 0 and false for null. The object is Serializable, and the static pk_switch is shared
 * by every instance rather than belonging to one room.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;

public class Live implements Serializable {
    /**
     * These are the two string values defined for kind, but parse stores whatever string the JSON
     * holds under "kind", so comparing against these constants is left to callers.
     */
    public static final String KIND_PRIVATE = "private";
    public static final String KIND_PUBLIC = "public";
    /**
     * Static, so one value is shared by all Live instances, is not written when an instance is
     * serialized, and is never touched by parse.
     */
    public static boolean pk_switch;

    /**
     * Maps a null room_id to 0 so callers can unbox without a check; for example, a Live that was
     * built but never parsed reports room 0. setRoom_id still accepts null.
     */
    public Integer getRoom_id() {
        return room_id == null ? 0 : room_id;
    }

    public Integer room_id;
    public int liveType = 1;
    public String name;
    public String logo_path;
    public String logo_etag;
    public String error_msg;
    public String kind;
    public Integer memberCount;
    public User anchor;
    public String watchCount;
    public String share_url;
    public String cm_url;
    public String json_barrage_url;
    public int start_at;
    private String playbackURL;

    public boolean living;
    public boolean success;
    public String desc;
    public boolean need_bind_phone;
    public boolean record;
    public String activity_name;
    public String manager_url;
    public String pendant_path;
    public List<String> user_tags;
    public boolean wx_quan_share;
    public boolean use_qiniu_beauty;
    public boolean use_tencent_beauty;
    /**
     * passport_status 2, passport_kind 1 and passport_text "ok" are starting values that parse
     * never overwrites; only setters or direct assignment change them.
     */
    public int passport_status = 2;
    public int passport_kind = 1;
    public String passport_text = "ok";
    public String user_name_color;
    public int wealth_level;
    public int hour_rank;
    public int live_pk_countdown_time;
    public int live_pk_match_time;
    public int guardian_switch;
    public String guardian_numbers;
    public int giftbox_style;

    public String getActivity_name() {
        return activity_name;
    }

    public String getGuardian_numbers() {
        return guardian_numbers;
    }

    public int getGuardian_switch() {
        return guardian_switch;
    }

    public String getKind() {
        return kind;
    }

    public int getLive_pk_countdown_time() {
        return live_pk_countdown_time;
    }

    public int getLive_pk_match_time() {
        return live_pk_match_time;
    }


    public String getLogoEtag() {
        return logo_etag;
    }

    public String getLogoPath() {
        return logo_path;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public int getPassport_status() {
        return passport_status;
    }

    public String getPassport_text() {
        return passport_text;
    }

    public String getPlaybackURL() {
        return playbackURL;
    }

    /**
     * Boxed, so setSelected(null) is allowed; getSelected turns that null back into false and
     * stores it.
     */
    private Boolean selected = false;

    public Boolean getSelected() {
        if (selected == null) {
            this.selected = false;
        }
        return this.selected;
    }

    public String getSeq() {
        return null;
    }

    public String getShareUrl() {

        return share_url;
    }


    public String getUserIcon() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserVip() {
        return null;
    }

    public String getWatchCount() {
        return watchCount;
    }

    /**
     * Each call overwrites every field it reads, so parsing a second object leaves that object's
     * values. Most keys go through DateFormatter helpers; user_name_color, wealth_level, hour_rank
     * and the last three ints use org.json opt methods instead. Fields outside this list, such as
     * error_msg, success or the guardian values, keep whatever they held before.
     */
    public void parse(JSONObject object) {
        this.room_id = DateFormatter.getIntValue(object, "room_id");
        this.living = DateFormatter.getBooleanFlag(object, "living");
        this.logo_path = DateFormatter.getStringValue(object, "logo_path");
        this.logo_etag = DateFormatter.getStringValue(object, "logo_etag");
        this.name = DateFormatter.getStringValue(object, "name");
        this.kind = DateFormatter.getStringValue(object, "kind");
        this.memberCount = DateFormatter.getIntValue(object, "member_count");
        this.watchCount = DateFormatter.getStringValue(object, "watched_count");
        this.playbackURL = DateFormatter.getStringValue(object, "playback_url");
        this.share_url = DateFormatter.getStringValue(object, "share_url");
        this.cm_url = DateFormatter.getStringValue(object, "cm_url");
        this.json_barrage_url = DateFormatter.getStringValue(object, "json_barrage_url");
        this.start_at = DateFormatter.getIntValue(object, "start_at");
        // Only a value of exactly 1 sets need_bind_phone; 0, 2 or any other number leaves it
        // false. The Integer from the helper is unboxed by intValue().
        if (1 == DateFormatter.getIntValue(object, "need_bind_phone").intValue()) {
            this.need_bind_phone = true;
        } else {
            this.need_bind_phone = false;
        }
        // optString returns an empty string, not null, when user_name_color is missing, and optInt
        // returns 0 for a missing or non-numeric wealth_level or hour_rank.
        this.user_name_color = object.optString("user_name_color");
        this.wealth_level = object.optInt("wealth_level");
        this.hour_rank = object.optInt("hour_rank");
        if (object.has("anchor")) {
            try {
                object.getJSONObject("anchor");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.desc = DateFormatter.getStringValue(object, "desc");
        // A missing live_pk_countdown_time, live_pk_match_time or giftbox_style becomes 0 through
        // optInt.
        this.live_pk_countdown_time = object.optInt("live_pk_countdown_time");
        this.live_pk_match_time = object.optInt("live_pk_match_time");
        this.giftbox_style = object.optInt("giftbox_style");
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public void setGuardian_numbers(String guardian_numbers) {
        this.guardian_numbers = guardian_numbers;
    }

    public void setGuardian_switch(int guardian_switch) {

        this.guardian_switch = guardian_switch;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLive_pk_countdown_time(int live_pk_countdown_time) {
        this.live_pk_countdown_time = live_pk_countdown_time;
    }

    public void setLive_pk_match_time(int live_pk_match_time) {
        this.live_pk_match_time = live_pk_match_time;
    }


    public void setLogoEtag(String logoEtag) {
        this.logo_etag = logoEtag;
    }

    public void setLogoPath(String logoPath) {
        this.logo_path = logoPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassport_status(int passport_status) {

        this.passport_status = passport_status;
    }

    public void setPassport_text(String passport_text) {
        this.passport_text = passport_text;
    }

    public void setRoom_id(Integer room_id) {
        this.room_id = room_id;
    }


    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * Prints the raw fields, including the private playbackURL and selected, so selected can show
     * null here even though getSelected never returns null.
     */
    @Override
    public String toString() {
        return "Live{" +
                "room_id=" + room_id +
                ", name='" + name + '\'' +
                ", logo_path='" + logo_path + '\'' +
                ", logo_etag='" + logo_etag + '\'' +
                ", error_msg='" + error_msg + '\'' +
                ", kind='" + kind + '\'' +
                ", memberCount=" + memberCount +
                ", anchor=" + anchor +
                ", watchCount='" + watchCount + '\'' +
                ", share_url='" + share_url + '\'' +
                ", cm_url='" + cm_url + '\'' +
                ", json_barrage_url='" + json_barrage_url + '\'' +
                ", start_at=" + start_at +
                ", living=" + living +
                ", success=" + success +
                ", desc='" + desc + '\'' +
                ", need_bind_phone=" + need_bind_phone +
                ", record=" + record +
                ", activity_name='" + activity_name + '\'' +
                ", manager_url='" + manager_url + '\'' +
                ", pendant_path='" + pendant_path + '\'' +
                ", user_tags=" + user_tags +
                ", wx_quan_share=" + wx_quan_share +
                ", use_qiniu_beauty=" + use_qiniu_beauty +
                ", use_tencent_beauty=" + use_tencent_beauty +
                ", passport_status=" + passport_status +
                ", passport_kind=" + passport_kind +
                ", passport_text='" + passport_text + '\'' +
                ", user_name_color='" + user_name_color + '\'' +
                ", wealth_level=" + wealth_level +
                ", hour_rank=" + hour_rank +
                ", live_pk_countdown_time=" + live_pk_countdown_time +
                ", live_pk_match_time=" + live_pk_match_time +
                ", guardian_switch=" + guardian_switch +
                ", guardian_numbers='" + guardian_numbers + '\'' +
                ", playbackURL='" + playbackURL + '\'' +
                ", selected=" + selected +
                '}';
    }
}
