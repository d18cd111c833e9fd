/*
 * Generic response holder: numeric state, typed data payload, message defaulting to empty string.
 */
package cn.galvivo.network.bean;

public class BaseResponse<T> {
    public int state;
    public T data;
    public String msg = "";

    @Override
    public String toString() {
        return "BaseResponse{" +
                "state=" + state +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }
}
