/*
 * Holds one user's profile as public fields without checks. toString prints each field by name,
 * puts string values in single quotes, and shows a null string as null.
 */
package cn.galvivo.utilbase.bean;

public class UserBean {
    public int id;
    public String atk;
    public String name;
    public String icon;
    public String openId;
    public String unionId;
    public String gender;
    public int role;

    @Override
    public String toString() {
        return "UserBean{" +
                "id=" + id +
                ", atk='" + atk + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", gender='" + gender + '\'' +
                ", role=" + role +
                '}';
    }
}
