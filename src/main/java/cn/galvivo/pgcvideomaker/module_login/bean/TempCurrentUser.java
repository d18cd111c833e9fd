/*
 * Keeps one shared, in-memory set of user values in the enum constant INS: nickname, two icon
 * URLs, open id, platform name and a User record. Every field starts null and keeps its value
 * until its setter changes it; nothing here writes the values to the database.
 */
package cn.galvivo.pgcvideomaker.module_login.bean;

import cn.galvivo.pgcvideomaker.module_login.dao.User;

public enum TempCurrentUser {
    INS;

    private String nickName;
    private String iconUrl;
    private String largeIconUrl;
    private String openId;
    /**
     * Held by reference, so changes made to the User object after setTempUser show through
     * getTempUser.
     */
    private User tempUser;
    private String platForm;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public User getTempUser() {
        return tempUser;
    }

    public void setTempUser(User tempUser) {
        this.tempUser = tempUser;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }
}
