/*
 * Plain holder for user fields; toString lists id, atk, name, icon, openId and unionId, for
 * example for logging.
 */
package com.galvivo.baseModule.util.bean;

public class UserBean {

    public int id;
    public String atk;
    public String name;
    public String icon;
    public String openId;
    public String unionId;
    public int role;
    public String gender;

    @Override
    public String toString() {
        return "UserBean{" +
                "id=" + id +
                ", atk='" + atk + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
