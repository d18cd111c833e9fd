/*
 * Carries the details of one share as plain public fields: title, description, link, thumbnail, an
 * optional confirm dialog, a route, mini-program details and content identifiers. Only share_type
 * and mp_type have explicit defaults; everything else starts null, false or zero until a caller
 * sets it.
 */
package cn.galvivo.pgcvideomaker.module_share.bean;

import java.util.Map;

import org.json.JSONObject;

public class ShareObject {


    /**
     * The two values share_type is compared against; share_type starts as SHATE_TYPE_NORMAL.
     */
    public static final String SHATE_TYPE_NORMAL = "normal";
    public static final String SHATE_TYPE_IMAGE = "image";

    /**
     * 分享主题
     */
    public String title;
    /**
     * 分享描述
     */
    public String desc;
    /**
     * 分享地址
     */
    public String url;
    /**
     * 分享的缩略图
     */
    public String logo_url;

    /**
     * 分享类型
     */
    public String share_type = SHATE_TYPE_NORMAL;

    /**
     * When true, dialog_title, dialog_left_text and dialog_right_text supply the title and the two
     * button labels of the dialog.
     */
    public boolean show_dialog;
    public String dialog_title;
    public String dialog_left_text;
    public String dialog_right_text;
    /**
     * 跳转地址
     */
    public Map<?, ?> route;
    /**
     * Kept beside route as a separate field; setting one does not fill in the other.
     */
    public JSONObject routeJSONObject;

    /**
     * 错误信息
     */
    public String error_msg;

    /**
     * 是否需要绑定手机号
     */
    public boolean need_bind_phone;

    public String mini_path;

    /**
     * 渠道
     */
    public int channel;

    /**
     * 小程序id
     */
    public String mpid;
    /**
     * 小程序path
     */
    public String mp_page_path;
    /**
     * 小程序图片
     */
    public String mp_logo_url;
    /**
     * 小程序类型
     */
    public int mp_type = 0;
    /**
     * 分享小程序页面类型
     */
    public String page_type;
    /**
     * 内容Id
     */
    public String id;
    public String kind;
    /**
     * 地址
     */
    public String place;

    /**
     * Separate from share_type; nothing in this class links the two.
     */
    public String type;
    public String picture_url;

    /**
     * Lists most fields but leaves out routeJSONObject and mp_type, so two objects that differ
     * only in those print the same.
     */
    @Override
    public String toString() {
        return "ShareObject{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", share_type='" + share_type + '\'' +
                ", show_dialog=" + show_dialog +
                ", dialog_title='" + dialog_title + '\'' +
                ", dialog_left_text='" + dialog_left_text + '\'' +
                ", dialog_right_text='" + dialog_right_text + '\'' +
                ", route=" + route +
                ", error_msg='" + error_msg + '\'' +
                ", need_bind_phone=" + need_bind_phone +
                ", mini_path='" + mini_path + '\'' +
                ", channel='" + channel + '\'' +
                ", mpid='" + mpid + '\'' +
                ", mp_page_path='" + mp_page_path + '\'' +
                ", mp_logo_url='" + mp_logo_url + '\'' +
                ", page_type='" + page_type + '\'' +
                ", id='" + id + '\'' +
                ", kind='" + kind + '\'' +
                ", place='" + place + '\'' +
                ", type='" + type + '\'' +
                ", picture_url='" + picture_url + '\'' +
                '}';
    }
}
