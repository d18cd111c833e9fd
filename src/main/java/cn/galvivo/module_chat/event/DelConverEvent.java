/*
 * EventBus message with a conversation type and id, both null until the sender assigns them.
 */
package cn.galvivo.module_chat.event;

import com.tencent.imsdk.TIMConversationType;

public class DelConverEvent extends EventBusMessage{

    public TIMConversationType timConversationType;

    public String id;

    public DelConverEvent(String message) {
        super(message);
    }
}
