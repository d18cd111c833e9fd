/*
 * Plain field holder for an access-token response: token, open and union ids, a generic data slot
 * and profile fields such as nickname, avatar URL and sex; toString prints every field.
 */
package cn.galvivo.network.bean;

public class WeiXinAccessTokenResponse<T> {
    public String access_token;
    public String openid;
    public String unionid;
    public T data;

    public String nickname;
    public String headimgurl;
    /**
     * Until assigned, the int fields read 0 and the strings null.
     */
    public int sex;
    public int ret;
    public String gender;
    public String figureurl_qq_1;
    public String figureurl_qq_2;

    @Override
    public String toString() {
        return "WeiXinAccessTokenResponse{" +
                "access_token='" + access_token + '\'' +
                ", openid='" + openid + '\'' +
                ", unionid='" + unionid + '\'' +
                ", data=" + data +
                ", nickname='" + nickname + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", sex=" + sex +
                ", ret=" + ret +
                ", gender='" + gender + '\'' +
                ", figureurl_qq_1='" + figureurl_qq_1 + '\'' +
                ", figureurl_qq_2='" + figureurl_qq_2 + '\'' +
                '}';
    }
}
