/*
 * Plain holder for a list of User objects plus an int has_post and a separate userNumber count.
 * Nothing keeps userNumber equal to the list size.
 */
package cn.galvivo.module_chat.bean;

import java.util.List;

public class UserCollection {
    private int has_post;

    private List<User> userList;

    /**
     * Boxed, so it stays null until setUserNumber is called.
     */
    private Integer userNumber;

    public int getHas_post() {
        return has_post;
    }

    public void setHas_post(int has_post) {
        this.has_post = has_post;
    }

    public Integer getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(Integer userNumber) {
        this.userNumber = userNumber;
    }

    public List<User> getUserList(){
        return userList;
    }

    public void setUserList(List<User> userList){
        this.userList = userList;
    }
}
