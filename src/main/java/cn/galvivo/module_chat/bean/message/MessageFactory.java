/*
 * Maps an SDK message's element type to a wrapper class with one switch. Each call makes a new
 * wrapper, so two calls on the same message give two distinct objects, each with its own row
 * flags.
 */
package cn.galvivo.module_chat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Wraps an SDK message in the chat thread's message type for its element; face elements are
 * shown as text. A null message or another element type gives null.
 */
public class MessageFactory {

    public static Message getMessage(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        // An element type without a case falls out of the switch to the final null, so callers
        // have to check for null.
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return new TextMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return new CustomMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return new ImageMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return new VideoMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return new VoiceMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                return new GroupTipMessage(message);
        }
        return null;
    }
}
