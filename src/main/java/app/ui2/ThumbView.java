/*
 * A fixed-width view that acts as a slider's draggable thumb, with its drawable shown as the
 * background. Measuring keeps the parent's height but forces the width to thumbWidth, and it
 * resets the drawable bounds to match. isTouchInside widens the hit area by 15 dp on every side so
 * a small thumb is easier to grab. The pressed state is kept in its own field rather than in
 * View's.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 进度条上的滑动游标（小图标）
 */

public class ThumbView extends View {

    // 宽度
    public int thumbWidth;
    // 是否按下
    public boolean pressed;
    // 图标
    public Drawable thumbDrawable;
    // 触摸范围（本view即是进度条上的游标）
    public final int touchPadding;


    public ThumbView(Context context, int thumbWidth, Drawable thumbDrawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        this.thumbDrawable = thumbDrawable;
        // 15 dp converted to pixels. For example, at display density 2.0 this is 30 px.
        this.touchPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        this.setBackground(this.thumbDrawable);
    }


    /**
     * x and y are in parent coordinates, because getHitRect reports bounds in the parent. Example:
     * with a hit rect spanning x 100..120 and 30 px padding, any x with 70 ≤ x < 150 counts as a
     * hit.
     */
    public boolean isTouchInside(int x, int y) {
        Rect rect = new Rect();
        getHitRect(rect);
        rect.left -= touchPadding;
        rect.right += touchPadding;
        rect.top -= touchPadding;
        rect.bottom += touchPadding;
        return rect.contains(x, y);
    }

    @Override
    public boolean isPressed() {
        return this.pressed;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(this.thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        // Bounds are set after super.onMeasure so getMeasuredHeight returns the height just
        // measured.
        this.thumbDrawable.setBounds(0 , 0, this.thumbWidth, this.getMeasuredHeight());
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        // Only swaps the field. The background set in the constructor stays unchanged, and no
        // relayout is requested.
        this.thumbDrawable = thumbDrawable;
    }

    public void setThumbWidth(int thumbWidth) {
        // The new width is applied on the next measure pass.
        this.thumbWidth = thumbWidth;
    }



}
