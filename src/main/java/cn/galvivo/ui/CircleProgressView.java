/*
 * Draws a circular progress ring: a grey full circle, a white arc swept from the top in proportion
 * to progress over maxProgress, and the percentage as centred text. The drawing is fitted into a
 * square based on the view's smaller side. Each setter redraws through invalidate, or through
 * postInvalidate when called off the UI thread.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtils;

/* 画圆圈进度条View */
public class CircleProgressView extends View {

    public final Context context;

    public final RectF arcBounds;

    public final Paint paint;

    public static final int TEXT_SIZE = DensityUtils.dp2px(14);

    // 最大的进度
    public int maxProgress = 100;
    // 当前的进度
    public int progress = 30;

    // 留出的空白
    public final int padding = 10;
    // 圆圈边的宽度
    public final int borderWidth = 2;

    public CircleProgressView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        context = aContext;
        arcBounds = new RectF();
        paint = new Paint();
    }

    // Getters and Setters

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Forces a square so the arc stays circular. Drawing starts at the top-left corner rather
        // than being centred in the longer side.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(10); // 线宽
        paint.setStyle(Paint.Style.STROKE);

        // Half the padding on each side keeps the 10px stroke inside the view.
        arcBounds.left = padding / 2f;
        arcBounds.top = padding / 2f;
        arcBounds.right = width - padding / 2f;
        arcBounds.bottom = height - padding / 2f;

        // 绘制灰色线圈
        paint.setColor(Color.parseColor("#4b4b4b"));
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        // 绘制完成线圈
        paint.setColor(Color.WHITE);
        // Starts at -90 degrees, the top. Example: progress 30 and max 100 give a 108 degree
        // sweep. The float cast avoids integer division.
        canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360.0f, false, paint);

        // 绘制进度
        final int stringWidth;
        paint.setStrokeWidth(borderWidth);
        String progressText = progress + "%";

        paint.setTextSize(TEXT_SIZE);
        stringWidth = (int) paint.measureText(progressText, 0, progressText.length());

        paint.setStyle(Paint.Style.FILL);
        // Integer halves centre the text horizontally. The baseline sits half the text size below
        // the centre.
        canvas.drawText(progressText, width / 2 - stringWidth / 2, height / 2 + TEXT_SIZE / 2, paint);
    }

    /**
     * Setter for the progress. The view will automatically be invalidated
     * when this method is called.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    /**
     * postInvalidate lets the redraw be requested from a non-UI thread. The field write itself is
     * not synchronised.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

}
