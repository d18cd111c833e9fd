/*
 * Represents one gift event message and fills itself from an org.json JSONObject through parse.
 * Scalar keys go through DateFormatter helpers or the optX methods. Nested user objects and lists
 * are taken as text and parsed again by JsonUtils. Instances order by ts, and toString turns the
 * whole object back into JSON through JsonUtils. As a Serializable type, every non-transient field
 * type must also be Serializable for Java serialization to succeed.
 */
package cn.galvivo.module_chat.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import app.util.DateFormatter;
import app.util.JsonUtils;

/**
 * 直播收到或发出的礼物的消息体
 */
public class IMGiftMsg implements Comparable<IMGiftMsg>, Serializable {
    public String id;
    public String icon;
    public String name;
    public int c;
    public long ts;
    public int i;
    public LiveUserInfo u;
    public LiveUserInfo tu;
    public String total_cm;
    public String room_cm;
    public int type;

    // for live hour gift
    public String room_id;
    public int gift_count;
    public String box_id;
    public String box_icon;
    public long box_ts;

    public String app_ver;
    public String total_diamonds_receive;
    public String room_diamonds;
    public List<LiveRankDataBean> rankings_list;
    public List<LiveHourBox> box_list;

    public String svga_url;
    /**
     * The initial 1 only holds until parse runs, because parse always overwrites rp_kind with the
     * helper's result for that key.
     */
    public int rp_kind = 1;
    public String kind;
    public boolean floating;
    public boolean jump;
    public int guardian;
    public String guardian_numbers;
    /**
     * parse never assigns user, so after parse it keeps whatever value it already had.
     */
    public LiveUserInfo user;
    public String text_bg_url;
    public String pendant;

    /**
     * Overwrites fields in place, so calling it on a reused instance replaces earlier values. A
     * null object returns at once and leaves every field as it was.
     */
    public void parse(JSONObject object) {
        if (object == null)
            return;
        id = DateFormatter.getStringValue(object, "id");
        icon = DateFormatter.getStringValue(object, "icon");
        name = DateFormatter.getStringValue(object, "name");
        c = DateFormatter.getIntValue(object, "c");
        ts = DateFormatter.getLongValue(object, "ts");
        i = DateFormatter.getIntValue(object, "i");
        total_cm = DateFormatter.getStringValue(object, "total_cm");
        room_cm = DateFormatter.getStringValue(object, "room_cm");
        type = DateFormatter.getIntValue(object, "type");
        svga_url = DateFormatter.getStringValue(object, "svga_url");

        // These optString and optLong calls never yield null; a missing key gives an empty string
        // or 0.
        room_id = object.optString("room_id");
        gift_count = DateFormatter.getIntValue(object,"gift_count");
        box_id = object.optString("box_id");
        box_icon = object.optString("box_icon");
        box_ts = object.optLong("box_ts");
        app_ver = object.optString("app_ver");
        total_diamonds_receive = DateFormatter.getStringValue(object, "total_diamonds_receive");
        room_diamonds = DateFormatter.getStringValue(object, "room_diamonds");
        // Each list is read as the key's raw text and parsed a second time by JsonUtils into typed
        // beans.
        rankings_list = JsonUtils.parseList(object.optString("rankings_list"), LiveRankDataBean.class);
        box_list = JsonUtils.parseList(object.optString("box_list"), LiveHourBox.class);

        // u and tu are each taken as the nested object's text and parsed into a separate
        // LiveUserInfo.
        u = JsonUtils.fromJson(object.optString("u"), LiveUserInfo.class);
        tu = JsonUtils.fromJson(object.optString("tu"), LiveUserInfo.class);

        rp_kind = DateFormatter.getIntValue(object, "rp_kind");
        kind = DateFormatter.getStringValue(object, "kind");
        floating = object.optBoolean("floating");
        // jump becomes true when the key is absent, while floating above becomes false.
        jump = object.optBoolean("jump", true);
        guardian = DateFormatter.getIntValue(object, "guardian");
        guardian_numbers = DateFormatter.getStringValue(object, "guardian_numbers");
        text_bg_url = DateFormatter.getStringValue(object, "text_bg_url");
        pendant = DateFormatter.getStringValue(object, "pendant");
    }

    @NonNull
    @Override
    public String toString() {
        // Delegates to JsonUtils.toJson, so the printed form is the JSON of every serialized
        // field.
        return JsonUtils.toJson(this);
    }

    /**
     * Orders by ts ascending using explicit comparisons rather than subtraction, which avoids
     * overflow when a long difference is cast to int. For example, ts 100 against 250 returns -1.
     * Equal ts returns 0 even for different gifts.
     */
    @Override
    public int compareTo(@NonNull IMGiftMsg imGiftMsg) {
        if (this.ts > imGiftMsg.ts) {
            return 1;
        } else if (this.ts == imGiftMsg.ts) {
            return 0;
        } else {
            return -1;
        }
    }

}
