/*
 * Centres an image span's drawable vertically within the line and sets the line's font metrics so
 * the line's height matches the drawable's.
 */
package dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

// Image span drawn vertically centred on its line.
public class CenteredImageSpan extends ImageSpan {
   public CenteredImageSpan(Context c, Bitmap b, int i) {
      super(c, b, i);
   }

   @Override
   public void draw(Canvas canvas, CharSequence text,
                    int start, int end, float x,
                    int top, int y, int bottom, Paint paint) {
      Drawable d = getDrawable();
      canvas.save();
      // With top 0, bottom 40 and a drawable 20 high, transY = (40 - 0 - 20) / 2 + 0 = 10.
      int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
      canvas.translate(x, transY);
      d.draw(canvas);
      canvas.restore();
   }

   @Override
   public int getSize(Paint paint, CharSequence text,
                      int start, int end, Paint.FontMetricsInt fm) {
      Drawable d = getDrawable();
      Rect rect = d.getBounds();
      if (fm != null) {
         Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
         int fontHeight = fmPaint.bottom - fmPaint.top;
         int drHeight = rect.bottom - rect.top;

         // With a drawable 40 high and a font 20 high, ascent and top become -20 - 5 = -25 and
         // bottom and descent become 20 - 5 = 15, a span of 40 shifted up by a quarter of the font
         // height.
         fm.ascent = -drHeight / 2 - fontHeight / 4;
         fm.top = -drHeight / 2 - fontHeight / 4;
         fm.bottom = drHeight / 2 - fontHeight / 4;
         fm.descent = drHeight / 2 - fontHeight / 4;
      }
      // The width of the span is the drawable's right bound.
      return rect.right;
   }
}
