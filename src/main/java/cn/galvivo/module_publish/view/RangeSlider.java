/*
 * Horizontal range selector built from two ThumbView children, laid out as a left and a right
 * handle over a track. Dragging moves one handle by changing its layout. The handles stay at least
 * minThumbInterval plus one thumb width apart and inside minBound and maxBound. onDraw paints
 * coloured bars along the top and bottom between the handles and a translucent mask outside them.
 * When the finger lifts, the listener gets the moved handle's index and both positions in pixels,
 * each reduced by one thumb width.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import res.Styleable;
import app.ui2.ThumbView;
import app.util.DensityUtils;
import app.util.Logger;
import util.ToastUtils2;

public class RangeSlider extends ViewGroup {
    public final static int defaultThumbWidth = DensityUtils.dp2px(12);// 默认拖动块的宽度
    public int thumbWidth;//拖动块的宽度
    public int touchSlop; // 最小的识别拖动距离 最小的有效滑动距离

    public final ThumbView leftThumb; // 左拖动块
    public final ThumbView rightThumb; // 右拖动块

    public final Paint maskPaint; // 多余范围 遮罩画笔
    public final Paint highlightPaint; // 拖动范围 高亮画笔
    /**
     * Screen width minus 32 dp and both thumbs. The right thumb starts at thumbWidth +
     * trackLength, so its right edge lands 32 dp short of the screen width.
     */
    public final float trackLength; // 可滑动轨道长度(不包含两个拖动块的宽度)
    public float barHeight; // 上下滑动条的高度

    public int lastX;
    public int downX;

    /**
     * Extra gap required between the handles beyond one thumb width; zero until
     * setMinThumbIntervel is called.
     */
    public float minThumbInterval; //滑块拖动最小范围限制

    /**
     * Clamp limits for a handle's left edge: the left handle stops at minBound and the right at
     * maxBound. maxBound starts at screen width plus 16 dp plus a thumb width, and setSelection
     * replaces it.
     */
    public float minBound = 0.0f; //最小可移动的边界
    public float maxBound = 0.0f; //最大可移动的边界

    public interface OnRangeChangeListener {
        /**
         * 滑动块拖动结束时回调
         *
         * @param thumbIndex      滑动块索引 (1:左侧[起始]滑动块  2:右侧[结束]滑动块)
         * @param start           左侧滑动块的位置
         * @param end             右侧滑动块的位置
         */
        void onRangeChanged(int thumbIndex, float start, float end);

        void onThumbPressed(int thumbIndex);
    }

    /**
     * Set once the finger has moved more than touchSlop from downX; handles only move after that.
     */
    public boolean isDragging; // 标记是否正在拖动

    public OnRangeChangeListener rangeChangeListener;

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 解析自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.rs_RangeSlider, 0, 0);
        // Attribute fallbacks are 12 dp thumbs, 1 px bars, a translucent black mask and an orange
        // highlight.
        thumbWidth = ta.getDimensionPixelOffset(Styleable.rs_RangeSlider_rs_thumbWidth, defaultThumbWidth);
        barHeight = ta.getDimensionPixelOffset(Styleable.rs_RangeSlider_rs_barHeight, 1);
        trackLength = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(32) - thumbWidth - thumbWidth;
        minBound = 0;
        maxBound = DensityUtils.dp2px(16)+ thumbWidth+DensityUtils.getScreenWidth(context);

        // 初始化遮罩画笔
        maskPaint = new Paint();
        maskPaint.setColor(ta.getColor(Styleable.rs_RangeSlider_rs_maskColor, 0xA0000000));

        // 初始化高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setColor(ta.getColor(Styleable.rs_RangeSlider_rs_highlightColor, 0xFFFF584C));

        // 获取最小滑动距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Drawable leftThumbDrawable = ta.getDrawable(Styleable.rs_RangeSlider_rs_leftThumbDrawable);
        Drawable rightThumbDrawable = ta.getDrawable(Styleable.rs_RangeSlider_rs_rightThumbDrawable);

        leftThumb = new ThumbView(context, thumbWidth, leftThumbDrawable != null ? leftThumbDrawable : new ColorDrawable(0xFFFF584C)); // 橙色
        rightThumb = new ThumbView(context, thumbWidth, rightThumbDrawable != null ? rightThumbDrawable : new ColorDrawable(0xFFFF584C)); // 橙色

        ta.recycle(); // 回收资源
        addView(leftThumb); // 添加左侧拖动块
        addView(rightThumb); // 添加右侧拖动块
        // ViewGroup skips onDraw by default, so it is turned back on to paint the bars and masks.
        setWillNotDraw(false); // 设置可绘制状态

    }

    /**
     * dx is the new absolute left edge in pixels, not a delta. The thumb takes the right thumb's
     * top and bottom so that both stay on one row.
     */
    public void moveLeftThumb(float dx) {
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        leftThumb.layout((int) dx, top, (int) (thumbWidth + dx), bottom); // 更新布局位置

    }

    /**
     * Like moveLeftThumb, this takes an absolute left edge and keeps the current vertical span.
     */
    public void moveRightThumb(float dx) {
        int top = rightThumb.getTop();
        int bottom = rightThumb.getBottom();
        rightThumb.layout((int) dx, top, (int) (thumbWidth + dx), bottom); // 更新布局位置

    }

    public final void releaseLeftThumb() {
        leftThumb.setPressed(false);
    }

    public final void releaseRightThumb() {
        rightThumb.setPressed(false);
    }

    /**
     * Guards onLayout so the initial thumb positions are set only once, and later layout passes
     * keep the dragged positions.
     */
    public boolean laidOut = false;

    /**
     * Both arguments are used as pixel positions. The left thumb goes to 0, the right thumb's left
     * edge goes to startSelectionPercent + thumbWidth, and maxBound becomes endSelectionPercent +
     * thumbWidth. It reads the right thumb's current top and bottom, so it belongs after the first
     * layout, which otherwise overwrites these positions.
     */
    public void setSelection(float startSelectionPercent, float endSelectionPercent) {

        moveLeftThumb(0);
        moveRightThumb(startSelectionPercent + thumbWidth);
        maxBound = thumbWidth + endSelectionPercent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制遮罩效果
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // This local is the measured child width; the field of the same name is the configured
        // width used for the mask tests.
        int thumbWidth = leftThumb.getMeasuredWidth();
        float leftThumbLeft = leftThumb.getX();
        float rightThumbLeft = rightThumb.getX();

        // 绘制上下高亮条
        canvas.drawRect(leftThumbLeft + thumbWidth, 0, rightThumbLeft, barHeight, highlightPaint);
        // Like the top bar, the bottom bar runs from the left thumb's right edge to the right
        // thumb's left edge, barHeight thick, ending at the view's bottom edge.
        canvas.drawRect(leftThumbLeft + thumbWidth, height - barHeight, rightThumbLeft, height, highlightPaint);

        // 绘制左侧遮罩（从左边界到左侧滑块）
        if (leftThumbLeft > this.thumbWidth) {
            // The left mask reaches one thumb width past the left thumb's left edge; the thumbs
            // are children and paint over it.
            canvas.drawRect(0, 0, leftThumbLeft + this.thumbWidth, height, maskPaint);
        }

        // 绘制右侧遮罩（从右侧滑块到右边界）
        if (rightThumbLeft < width - this.thumbWidth) {
            // The right mask starts at the right thumb's left edge and runs to the view's right
            // edge.
            canvas.drawRect(rightThumbLeft, 0, width, height, maskPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int thumbWidth = leftThumb.getMeasuredWidth();
        int thumbHeight = leftThumb.getMeasuredHeight();
        // The left thumb starts at x 0 and the right at thumbWidth + trackLength. Example at
        // density 3 with a 1080 px screen and a 36 px thumb: 32 dp is 96 px, trackLength is 912,
        // and the right thumb spans 948 to 984.
        if (!laidOut) {
            // 初始化时，将左侧滑块放置在起始位置，右侧滑块放置在结束位置
            leftThumb.layout(0, 0, thumbWidth, thumbHeight);
            rightThumb.layout(this.thumbWidth + (int) trackLength, 0, this.thumbWidth * 2 + (int) trackLength, thumbHeight);
            laidOut = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 强制宽度为EXACTLY
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Thumbs are measured with the same specs the slider received.
        leftThumb.measure(widthMeasureSpec, heightMeasureSpec);
        rightThumb.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.logWithTag("RangeSlider", "onSizeChanged");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider ignores touches and leaves them to its parent.
        if (!isEnabled()) return false;

        // Move events return true only while a thumb is being dragged.
        boolean consumed = false;
        // The action is not masked, so extra-finger pointer actions match no case and return
        // false.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();

                downX = x; // 记录按下时的X坐标
                lastX = downX;
                isDragging = false; // 重置拖动标志

                // The left thumb wins when a touch hits both. A down outside both returns false,
                // so the rest of that gesture is not delivered here.
                if (!leftThumb.isPressed() && leftThumb.isTouchInside(x, y)) {
                    leftThumb.setPressed(true);
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onThumbPressed(1);
                    }
                } else if (!rightThumb.isPressed() && rightThumb.isTouchInside(x, y)) {
                    rightThumb.setPressed(true);
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onThumbPressed(2);
                    }
                } else {
                    return false;
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                // lastX is updated on every move, even before dragging starts, so the first drag
                // step counts only the movement since the previous event.
                if (!isDragging && Math.abs(x - downX) > touchSlop) {
                    isDragging = true;
                }

                if (isDragging) {
                    int dx = x - lastX;
                    if (leftThumb.isPressed()) {
                        // 禁止父空间滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                        float newLeft = leftThumb.getLeft() + dx;

                        float rightThumbLeft = rightThumb.getLeft();
                        // Example: right thumb left at 300, thumbWidth 36 and minThumbInterval
                        // 100. A newLeft of 200 leaves 100 < 136, so it is pulled back to 164 and
                        // the toast shows on this move.
                        if (rightThumbLeft - newLeft < minThumbInterval + thumbWidth) {
                            ToastUtils2.showShort("最小裁剪长度不能小于3秒");
                            newLeft = rightThumbLeft - minThumbInterval - thumbWidth ;
                        }

                        Logger.logWithTag("RangeSlider", "newleft = "+newLeft);
                        // minBound is applied after the gap rule, so at the left edge the bound
                        // takes precedence over the gap.
                        newLeft = newLeft < minBound ? minBound : newLeft;
                        Logger.logWithTag("RangeSlider", "newleft = "+newLeft);

                        moveLeftThumb(newLeft);
                        invalidate();
                        consumed = true;
                    } else if (rightThumb.isPressed()) {
                        // 禁止父空间滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                        float newLeft = rightThumb.getLeft() + dx;

                        float leftThumbLeft = leftThumb.getLeft();
                        // Mirrors the left case: the right thumb may not come closer than
                        // minThumbInterval + thumbWidth to the left thumb's left edge. maxBound is
                        // applied afterwards.
                        if (newLeft - leftThumbLeft < minThumbInterval + thumbWidth) {
                            ToastUtils2.showShort("最小裁剪长度不能小于3秒");
                            newLeft = leftThumbLeft + minThumbInterval + thumbWidth;
                        }
                        newLeft = newLeft > maxBound ? maxBound : newLeft;
                        moveRightThumb(newLeft);
                        invalidate();
                        consumed = true;
                    }
                }

                lastX = x;
                return consumed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false; // 重置拖动标志
                lastX = 0; // 重置lastX
                downX = 0; // 重置downX
                // Lets the parent intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    if (rangeChangeListener != null) {
                        // start is the left thumb's right edge minus thumbWidth, which is its left
                        // edge when it is thumbWidth wide. end is the right thumb's left edge
                        // minus thumbWidth. Example: left at 0 and right at 948 with width 36 give
                        // start 0 and end 912.
                        rangeChangeListener.onRangeChanged(1, leftThumb.getRight() - thumbWidth, (rightThumb.getLeft() - thumbWidth));
                    }

                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onRangeChanged(2, leftThumb.getRight() - thumbWidth, (rightThumb.getLeft() - thumbWidth));
                    }
                } else {
                    // A release with no thumb held is not consumed.
                    return false;
                }
                return true;
        }

        return false;
    }


    public void setMinThumbIntervel(float minThumbInterval) {
        this.minThumbInterval = minThumbInterval;
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.rangeChangeListener = listener;
    }
}
