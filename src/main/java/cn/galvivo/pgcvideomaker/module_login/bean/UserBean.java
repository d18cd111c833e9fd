/*
 * Plain user record with public fields and no checks; toString prints all four fields under a
 * "User{" label.
 */
package cn.galvivo.pgcvideomaker.module_login.bean;

public class UserBean {
    public String gender;
    public String icon;
    public int id;
    public String name;

    @Override
    public String toString() {
        return "User{" +
                "gender='" + gender + '\'' +
                ", icon='" + icon + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
