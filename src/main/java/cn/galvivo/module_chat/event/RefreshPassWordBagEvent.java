/*
 * NewMessageEvent subtype adding a code string and an int action that defaults to 0.
 */
package cn.galvivo.module_chat.event;

public class RefreshPassWordBagEvent extends NewMessageEvent{
    public String code;

    public int action;

    public RefreshPassWordBagEvent(String message) {
        super(message);
    }
}
