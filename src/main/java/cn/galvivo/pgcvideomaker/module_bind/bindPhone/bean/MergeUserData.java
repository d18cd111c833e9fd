/*
 * Holds a token and an error message, each reached through a plain getter and setter.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean;

public class MergeUserData {
    private String token;
    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }

    public String getToken() {
        return token;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints both fields quoted, so a null shows as 'null' inside the quotes.
        return "MergeUserData{" +
                "token='" + token + '\'' +
                ", error_msg='" + error_msg + '\'' +
                '}';
    }
}
