/*
 * Holds a user's id, follow state, gender, icon fields, name and raw route map; toString delegates
 * to JsonUtils.toJson.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.Map;

import app.util.JsonUtils;

public class UserInfoBean {
    public int id;
    public int follow_state;

    public String gender;
    public String icon;
    public String icon_url;
    public String name;

    public Map<?, ?> route;


    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
