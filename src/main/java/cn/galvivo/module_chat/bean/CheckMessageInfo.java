/*
 * Plain holder for a message-check result: a phone-binding flag, a notice text and a follow-prompt
 * flag.
 */
package cn.galvivo.module_chat.bean;

public class CheckMessageInfo {

    /**
     * 是否需要绑定手机号
     */
    public int need_bind_phone;

    /**
     * 私信违规提示语
     */
    public String show_msg;

    /**
     * 是否显示强制关注弹窗 true显示 false不显示
     */
    public boolean show_follow_alert;


}
