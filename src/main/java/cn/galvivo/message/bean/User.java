/*
 * Serializable user profile record with live-room moderation flags, social counts, VIP and icon
 * fields, all public and set directly. toString renders the whole object as JSON through JsonUtils
 * rather than listing fields by hand.
 */
package cn.galvivo.message.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;

import app.util.JsonUtils;

public class User implements Serializable {

    public int id;
    public int in_black_list;
    public int live_mute;
    public int live_black;
    public int live_manager;
    public int live_controller;
    public String name;
    public String icon;
    public boolean isOnMic;//当前用户是否在麦上
    public boolean isCreator;//当前用户是否是房主
    public int state;
    public Map route;

    public String user_receive_cm_count;
    public int minutes;
    public String followers_count;//被关注数
    public String followings_count;//关注其他人数

    public int follow_state;
    public int vip;
    public String pendant_path;//用户的pendant
    public int diamonds;//钻石数
    public String wealth_level_icon_url;//等级头像
    public String role_icon_url;//角色

    public String wealth_level_icon_live;//直播里财富等级icon

    /**
     * The text therefore follows whatever JsonUtils produces for this object, including the
     * untyped route map.
     */
    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
