/*
 * Converts between an edited chat input and an IM message made of a chain of text and face (emoji)
 * elements, and draws such messages as styled text. The Editable constructor walks the ImageSpans
 * in position order. Each plain-text run becomes a text element, and each span becomes a face
 * element whose index is parsed from the span's own text. The first piece creates the message and
 * later pieces are appended to its head element. getString reverses this by walking the element
 * chain from the head and writing each face as its index digits covered by an emoji image span,
 * and showMessage renders that result into a text view in the bubble.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.ui.CustomTextView;
import cn.galvivo.utils.EmojiUtils;

import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import dialog.CenteredImageSpan;

import app.AppContext;

import java.util.Arrays;

public class TextMessage extends Message {

    public TextMessage(V2TIMMessage message) {
        super();
        this.message = message;
    }

    /**
     * Worked example: "hi", then a span over "3", then "yo" gives start 2 and end 3. "hi" creates
     * a text message, face index 3 is appended to its text element, and the trailing "yo" is
     * appended after it, giving the chain text, face, text. An empty editable with no spans leaves
     * message null.
     */
    public TextMessage(Editable editable) {
        super();
        // getSpans does not promise position order, so the spans are sorted by their start
        // position before the text is split.
        ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);
        Arrays.sort(imageSpans, (a, b) -> Integer.compare(editable.getSpanStart(a), editable.getSpanStart(b)));
        int startIndexOfTextElem = 0;
        for (ImageSpan span : imageSpans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);

            // Only a non-empty run before the span becomes a text element, so two adjacent spans
            // produce no empty text between them.
            if (startIndexOfTextElem < start) {
                // The first piece fixes the head element's type; later pieces are appended to
                // whichever head element, text or face, the message started with.
                if (message == null) {
                    message = V2TIMManager.getMessageManager().createTextMessage(editable.subSequence(startIndexOfTextElem, start).toString());
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    V2TIMTextElem elem = new V2TIMTextElem();
                    elem.setText(editable.subSequence(startIndexOfTextElem, start).toString());
                    message.getTextElem().appendElem(elem);
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                    V2TIMTextElem elem = new V2TIMTextElem();
                    elem.setText(editable.subSequence(startIndexOfTextElem, start).toString());
                    message.getFaceElem().appendElem(elem);
                }
            }

            // the span's text holds the emoji index
            int index = 0;
            // Span text that is not a number leaves index 0, so that span is sent as face 0.
            try {
                index = Integer.parseInt(editable.subSequence(start, end).toString());
            } catch (Exception ignored) {
            }

            if (message == null) {
                message = V2TIMManager.getMessageManager().createFaceMessage(index, null);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                V2TIMFaceElem elem = new V2TIMFaceElem();
                elem.setIndex(index);
                message.getTextElem().appendElem(elem);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                V2TIMFaceElem elem = new V2TIMFaceElem();
                elem.setIndex(index);
                message.getFaceElem().appendElem(elem);
            }
            // The next text run begins right after this span's characters.
            startIndexOfTextElem = end;
        }
        // Covers text after the last span; with no spans at all the whole input becomes one plain
        // text message.
        if (startIndexOfTextElem < editable.length()) {
            if (message == null) {
                message = V2TIMManager.getMessageManager().createTextMessage(editable.subSequence(startIndexOfTextElem, editable.length()).toString());
            } else {
                V2TIMTextElem elem = new V2TIMTextElem();
                elem.setText(editable.subSequence(startIndexOfTextElem, editable.length()).toString());
                if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
                    message.getFaceElem().appendElem(elem);
                } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    message.getTextElem().appendElem(elem);
                }
            }
        }
    }

    /**
     * Looks up the drawable for the face index in the emoji array, decodes it, and appends the
     * index as decimal digits with the image span laid over exactly those characters. For index 12
     * at start 5 it appends "12" and spans 5 to 7. If the lookup or decode throws, the exception
     * is printed and nothing is appended for that face.
     */
    private void appendFace2Text(SpannableStringBuilder builder, V2TIMFaceElem elem, int start) {
        try {
            int[] emojis = EmojiUtils.INS.getEmojis(AppContext.INSTANCE.getAppContext());
            Bitmap bitmap = BitmapFactory.decodeResource(AppContext.INSTANCE.getAppContext().getResources(),
                    emojis[elem.getIndex()]);
            Matrix matrix = new Matrix();
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            CenteredImageSpan imageSpan = new CenteredImageSpan(AppContext.INSTANCE.getAppContext(), bitmap1, ImageSpan.ALIGN_BASELINE);
            builder.append(String.valueOf(elem.getIndex()));
            builder.setSpan(imageSpan, start, start + getNumLength(elem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the characters of the decimal form, a minus sign included, so the span covers exactly
     * what appendFace2Text appended.
     */
    private static int getNumLength(int number) {
        String numStr = String.valueOf(number);
        return numStr.length();
    }

    /**
     * Reads the message passed in, not the field. Only chains headed by a text or face element are
     * handled; any other head type returns an empty builder. Text elements add their text
     * unchanged and face elements go through appendFace2Text, in chain order.
     */
    public SpannableStringBuilder getString(V2TIMMessage message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMTextElem textElem = message.getTextElem();
            builder.append(textElem.getText());

            V2TIMElem nextElem = textElem.getNextElem();
            while (nextElem != null) {
                if (nextElem instanceof V2TIMFaceElem) {
                    // Taken before the append so the span starts at the face's first digit.
                    int start = builder.length();
                    V2TIMFaceElem faceElem = (V2TIMFaceElem) nextElem;
                    appendFace2Text(builder, faceElem, start);
                } else if (nextElem instanceof V2TIMTextElem) {
                    V2TIMTextElem elem = (V2TIMTextElem) nextElem;
                    builder.append(elem.getText());
                }
                nextElem = nextElem.getNextElem();
            }
        } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
            V2TIMFaceElem faceElem = message.getFaceElem();
            // The builder is still empty here, so a face-headed message's first span starts at 0.
            int start = builder.length();
            appendFace2Text(builder, faceElem, start);

            V2TIMElem nextElem = faceElem.getNextElem();
            while (nextElem != null) {
                if (nextElem instanceof V2TIMFaceElem) {
                    start = builder.length();
                    V2TIMFaceElem faceElem1 = (V2TIMFaceElem) nextElem;
                    appendFace2Text(builder, faceElem1, start);
                } else if (nextElem instanceof V2TIMTextElem) {
                    V2TIMTextElem elem = (V2TIMTextElem) nextElem;
                    builder.append(elem.getText());
                }
                nextElem = nextElem.getNextElem();
            }
        }

        return builder;
    }

    @Override
    public SpannableStringBuilder getSummary() {
        // Only the head text element's text is used, so later elements in the chain are left out;
        // a null message, a missing head text element or a null text gives an empty builder.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (message != null && message.getTextElem() != null && message.getTextElem().getText() != null)
            builder.append(message.getTextElem().getText());
        return builder;
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(MyChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // A new text view is built from the message on each bind, with 16sp black text and 1.2
        // times line spacing.
        CustomTextView textView = new CustomTextView(AppContext.INSTANCE.getAppContext());
        textView.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.BLACK);
        textView.setLineSpacing(1.0f, 1.2f);
        SpannableStringBuilder builder = getString(message);
        textView.setText(builder);
        RelativeLayout bubbleView = getBubbleView(viewHolder);
        LinearLayout.LayoutParams richTxtLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bubble is reset to wrap its content each time the row is shown.
        bubbleView.setLayoutParams(richTxtLayoutParams);
        bubbleView.addView(textView);
        showStatus(viewHolder);
    }
}
