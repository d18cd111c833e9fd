/*
 * Wraps an instant-messaging SDK message in the matching application message class, chosen by its
 * element type. Text and face elements both become TextMessage2, and custom, image, video and
 * sound elements each get their own wrapper. A null message or any other element type yields null,
 * so callers must check the result.
 */
package cn.galvivo.message;

import cn.galvivo.message.factory.BaseMessage;
import cn.galvivo.message.factory.CustomMessage;
import cn.galvivo.message.factory.ImageMessage2;
import cn.galvivo.message.factory.TextMessage2;
import cn.galvivo.message.factory.VideoMessage2;
import cn.galvivo.message.factory.VoiceMessage;

import com.tencent.imsdk.v2.V2TIMMessage;

import app.util.Logger;

public class MessageFactory {

    public static BaseMessage createMessage(V2TIMMessage message) {
        // Logs before the null check, so null inputs are logged as well.
        Logger.logWithTag("MessageFactory", "message=" + message + ",");

        if (message == null) {
            return null;
        }
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return new TextMessage2(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return new CustomMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return new ImageMessage2(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return new VideoMessage2(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return new VoiceMessage(message);
            // Face elements reuse the text wrapper rather than having a class of their own.
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return new TextMessage2(message);
        }

        return null;
    }
}
