/*
 * Response holder with only an error message and a message, both null until set.
 */
package cn.galvivo.network.bean;

public class EmptyResponse {
    public String error_msg;
    public String msg;

    @Override
    public String toString() {
        return "EmptyResponse{" +
                "error_msg='" + error_msg + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
