/*
 * Builds a spannable summary for text and face messages by walking the message's element chain.
 * Text elements are appended as plain text. Each face element becomes its numeric index as text,
 * covered by an image span of the matching emoji bitmap. getSummary drives the walk and calls
 * appendFace for each face, passing the builder's current length so that the span lands on the
 * digits just appended. save does nothing.
 */
package cn.galvivo.message.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.galvivo.utils.EmojiUtils;

import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import dialog.CenteredImageSpan;
import app.AppContext;

/**
 * 文本消息
 */
public class TextMessage2 extends BaseMessage{

	public TextMessage2(V2TIMMessage message) {
		this.message = message;
	}
	/**
	 * Counts decimal characters so the span matches the digits appendFace appends; e.g. 7 gives 1
	 * and 42 gives 2, and a negative number also counts its minus sign.
	 */
	public static int countDigits(int num) {
		return String.valueOf(num).length();
	}

	/**
	 * length must be stringBilder's length before the call: for index 12 it appends "12" and spans
	 * [length, length+2). Any exception, such as an index outside the emoji array or a failed
	 * decode, is printed and leaves nothing appended when it happens before the append.
	 */
	public final void appendFace(SpannableStringBuilder stringBilder, V2TIMFaceElem faceElem, int length) {
		try {
			Bitmap bitmap;
			Bitmap newbitmap;
			int[] i = EmojiUtils.INS.getEmojis(AppContext.INSTANCE.getAppContext());

			bitmap = BitmapFactory.decodeResource(AppContext.INSTANCE.getAppContext().getResources(),
						i[faceElem.getIndex()]);
			Matrix matrix = new Matrix();
			newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);

			CenteredImageSpan span = new CenteredImageSpan(AppContext.INSTANCE.getAppContext(), newbitmap, ImageSpan.ALIGN_BASELINE);
			stringBilder.append(String.valueOf(faceElem.getIndex()));
			stringBilder.setSpan(span, length, length + countDigits(faceElem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SpannableStringBuilder getSummary() {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		// Only text-typed and face-typed messages produce content, and other types return an empty
		// builder. Chain elements that are neither text nor face are skipped.
		if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
			V2TIMTextElem textElem = message.getTextElem();
			if (textElem != null && textElem.getText() != null) {
				stringBuilder.append(textElem.getText());
			}
			if (textElem != null && textElem.getNextElem() != null) {
				V2TIMElem elem = textElem.getNextElem();
				while (elem != null) {
					if (elem instanceof V2TIMFaceElem) {
						V2TIMFaceElem customElem = (V2TIMFaceElem) elem;
						int len = stringBuilder.length();
						appendFace(stringBuilder, customElem, len);
					} else if (elem instanceof V2TIMTextElem) {
						V2TIMTextElem elem2 = (V2TIMTextElem) elem;
						stringBuilder.append(elem2.getText());
					}
					elem = elem.getNextElem();
				}
			}
		} else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) {
			V2TIMFaceElem facelem = message.getFaceElem();
			int len = stringBuilder.length();
			appendFace(stringBuilder, facelem, len);
			V2TIMElem elem = facelem.getNextElem();
			while (elem != null) {
				if (elem instanceof V2TIMFaceElem) {
					V2TIMFaceElem customElem = (V2TIMFaceElem) elem;
					int len2 = stringBuilder.length();
					appendFace(stringBuilder, customElem, len2);
				} else if (elem instanceof V2TIMTextElem) {
					V2TIMTextElem elem2 = (V2TIMTextElem) elem;
					stringBuilder.append(elem2.getText());
				}
				elem = elem.getNextElem();
			}
		}
		return stringBuilder;
	}

	@Override
	public void save() {

	}
}
