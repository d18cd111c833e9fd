/*
 * Draws a thin horizontal bar filled from the left in proportion to progress over maxProgress. One
 * paint and one rectangle are created in the constructor and reused on every draw. The bar
 * defaults to 100 dp by 3 dp plus padding unless the parent fixes a size. setProgress stores the
 * value and schedules a redraw.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.DensityUtils;

/**
 * 一个简单的进度条View
 *
 */

public class H5Progress extends View {
    public Paint paint;
    /**
     * Starts at 10 out of 100, so a tenth of the bar shows before the first update.
     */
    public int progress = 10;
    public int maxProgress = 100;
    public RectF progressRect;

    public H5Progress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5Progress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#f4e829"));
        paint.setStyle(Paint.Style.FILL);
        progressRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Zero or negative progress draws nothing.
        if (progress > 0) {
            progressRect.left = 0;
            progressRect.top = 0;
            // The float math avoids integer division: progress 45 on a 1080 px wide view fills 45
            // / 100 × 1080 = 486 px, where integer math would give 0.
            progressRect.right = progress * 1.0f / maxProgress * getWidth();
            progressRect.bottom = getHeight();
            canvas.drawRect(progressRect, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        //精确计算
        if (widthMode == MeasureSpec.EXACTLY) {
            // Only EXACTLY takes the given width. Both AT_MOST and UNSPECIFIED fall back to 100 dp
            // plus horizontal padding.
            width = widthSize;
        } else {
            width = getPaddingLeft() + DensityUtils.dp2px((float) 100) + getPaddingRight();
        }
        //精确计算
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The height works the same way: 3 dp plus vertical padding unless the parent sets an
            // exact height.
            height = getPaddingTop() + DensityUtils.dp2px((float) 3) + getPaddingBottom();
        }

        setMeasuredDimension(width,height);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate can be called from any thread, so progress updates need not run on the UI
        // thread.
        postInvalidate();
    }
}
