/*
 * Concatenates the text of every text element in a message's element chain, but only when the
 * first element is text; any other message gives an empty builder. Parts join with no separator,
 * so a chain of text hi, an image and text there yields hithere.
 */
package cn.galvivo.module_chat.util;

import android.text.SpannableStringBuilder;

import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

public class MessageTextExtractor {
    public static SpannableStringBuilder extractText(V2TIMMessage message) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMTextElem textElem = message.getTextElem();
            result.append(textElem.getText());
            V2TIMElem elem = textElem.getNextElem();
            while (elem != null) {
                if(elem instanceof  V2TIMTextElem){
                    result.append(((V2TIMTextElem) elem).getText());
                }
                elem = elem.getNextElem();
            }
        }
        return result;
    }
}
