/*
 * Draws a vertical, wrapping number wheel whose values run from minValue to maxValue and start
 * again at the other end. Touch moves and fling animation only change the unbounded pixel counter
 * scrollOffset. onDraw turns that counter plus baseValue into currentValue with modular
 * arithmetic, then paints the neighbouring rows around the centre band that onLayout positions.
 * When a fling ends, computeScroll hands over to a second Scroller that snaps scrollOffset to a
 * multiple of itemHeight, and the listener is told the value shortly after a snap starts. setRange
 * and setBaseValue reset scrollOffset so the new base value sits in the centre.
 */
package cn.galvivo.module_publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import res.Styleable;

/**
 * "无限"滚动选择控件
 */
public class MyNumberPickerView extends View {
    /**
     * Drives the free inertial scroll after a fast release, while snapScroller eases scrollOffset
     * onto a row boundary. computeScroll reads whichever of the two is still running, checking the
     * fling first.
     */
    public Scroller flingScroller;
    public Scroller snapScroller;
    public VelocityTracker velocityTracker;
    /**
     * Both are in pixels per second. initAttributes sets the maximum to one eighth of the system
     * limit, so flings are slowed.
     */
    public float minFlingVelocity;
    public float maxFlingVelocity;

    public Paint normalPaint;
    public Paint selectedPaint;
    public Paint linePaint;
    /**
     * Also fixes the view height in onMeasure as visibleCount * itemHeight.
     */
    public int visibleCount = 5; // 可见item数量
    public int itemHeight = 120; // 每个数字的高度
    public int normalTextColor = Color.parseColor("#CECECE"); // 普通文字颜色
    public int selectedTextColor = Color.parseColor("#061424"); // 选中文字颜色
    public int textSize = 48; // 文字大小
    public final int defaultWidth = 180; // view默认宽度
    public boolean showLines = true;   // 是否显示中间线
    public int lineThickness = 3; // 线厚度，像素
    public int lineColor = Color.BLUE;

    public int maxValue = 10; // 最大值
    public int minValue = 0; // 最小值
    /**
     * Value shown in the centre when scrollOffset is zero; every other value is derived from it by
     * whole row steps.
     */
    public int baseValue = minValue; // 初始值（数值）
    /**
     * Number of values in the ring, maxValue - minValue + 1, for example 11 for 0..10; used as the
     * modulus in onDraw.
     */
    public int itemCount;
    /**
     * Recomputed on every onDraw from baseValue and scrollOffset, so it is only current after a
     * draw.
     */
    public int currentValue = baseValue; // 当前值（数值）

    /**
     * Top and bottom of the centre row band, set in onLayout.
     */
    public int lineTop;
    public int lineBottom;
    public int textBaseline; // 文字baseline，根据lineBottom计算

    public float lastTouchY = 0;
    /**
     * Total pixels the content has been dragged or flung. Positive moves rows down toward smaller
     * values, negative moves them up. It has no bounds, which is what makes the wheel endless.
     */
    public int scrollOffset = 0;

    /**
     * True when min equals max; drawing then shows only baseValue and touch input is ignored.
     */
    public boolean singleValue = false;

    public interface OnValueChangeListener {
        void onValueChanged(int newValue);
    }

    public OnValueChangeListener scrollListener;

    /**
     * Reports currentValue as last computed by onDraw.
     */
    private void notifyValueChanged() {
        if (null != scrollListener) {
            scrollListener.onValueChanged(currentValue);
        }
    }

    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Paints the separators at lineTop and lineBottom across the full width, and only when
     * showLines is set.
     */
    public final void drawLines(Canvas canvas) {
        if (showLines) {
            int startX = 0;
            int endX = getWidth();
            canvas.drawLine(startX, lineTop - lineThickness, endX, lineTop, linePaint);
            canvas.drawLine(startX, lineBottom, endX, lineBottom + lineThickness, linePaint);
        }
    }

    /**
     * 滚动到最近的一行
     */
    public final void adjustToNearestItem() {
        // Distance to add to scrollOffset so it lands on the nearer multiple of itemHeight. With
        // itemHeight 120, offset 250 leaves remainder 10 and delta -10 (to 240); offset 310 leaves
        // 70 > 60 and delta +50 (to 360).
        int finalY = 0;
        if (scrollOffset > 0) {
            int flag = scrollOffset % itemHeight;
            if (flag > itemHeight / 2) {
                finalY = itemHeight - flag;
            } else {
                finalY = -flag;
            }
        } else if (scrollOffset < 0) {
            // Java's % keeps the sign of scrollOffset, so flag is zero or negative here. Offset
            // -250 gives flag -10 and delta +10 (to -240); offset -190 gives flag -70 and delta
            // -50 (to -240).
            int flag = scrollOffset % itemHeight;
            if (-flag > itemHeight / 2) {
                finalY = -(itemHeight + flag);
            } else {
                finalY = -flag;
            }
        }

        // An offset that is already aligned starts no animation and sends no callback. The
        // callback waits 500 ms, so it fires after the 400 ms snap has run.
        if (0 != finalY) {
            int start = scrollOffset;
            int delta = finalY;
            snapScroller.startScroll(0, start, 0, delta, 400);
            postDelayed(() -> notifyValueChanged(), 500);
            invalidate();
        }
    }

    /**
     * Called by the framework while drawing; it advances the active scroller and copies its Y into
     * scrollOffset.
     */
    @Override
    public void computeScroll() {
        Scroller scroller = flingScroller; // 快速滑动scroller
        if (scroller.isFinished()) { // 如果上面done了，检测是否需要调用下面的
            scroller = snapScroller; // 惯性结束后，向最近的一条调整
            if (scroller.isFinished()) {
                return;
            }
        }

        scroller.computeScrollOffset();
        scrollOffset = scroller.getCurrY();
        // A fling that has just ended chains into the snap, and a finished snap stops the
        // invalidate loop.
        if (scroller.isFinished()) {
            if (flingScroller == scroller) {
                adjustToNearestItem();
            }
        } else {
            invalidate();
        }
    }

    /**
     * fling 触发惯性滑动
     */
    public final void fling(int velocityY) {
        // Starts from the current offset with the whole int range as Y limits, so the fling never
        // stops at an edge; computeScroll does the rest.
        flingScroller.fling(
                0, scrollOffset, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    /**
     * 获取xml设置参数，初始化
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // XML attributes are read only when attrs is given. Their fallbacks (text size 54, max 4,
        // a grey line colour) differ from the field initialisers used without attrs.
        TypedArray t = null;
        if (null != attrs) {
            try {
                t = context.obtainStyledAttributes(attrs, Styleable.NumberPickerView);
                visibleCount = t.getInt(Styleable.NumberPickerView_vpnp_CountOfShow, visibleCount);
                itemHeight = (int) t.getDimension(Styleable.NumberPickerView_vpnp_ItemHeight, itemHeight);

                normalTextColor =
                        t.getColor(Styleable.NumberPickerView_vpnp_NormalTextColor, Color.parseColor("#CECECE"));
                selectedTextColor =
                        t.getColor(Styleable.NumberPickerView_vpnp_SelectedTextColor, Color.parseColor("#061424"));
                textSize = (int) t.getDimension(Styleable.NumberPickerView_vpnp_TextSize, 54.0f);

                showLines = t.getBoolean(Styleable.NumberPickerView_vpnp_ShowLines, showLines);
                lineColor = t.getColor(Styleable.NumberPickerView_vpnp_LineColor, Color.parseColor("#CECECE"));
                lineThickness = t.getInt(Styleable.NumberPickerView_vpnp_LineThickness, 3);

                maxValue = t.getInt(Styleable.NumberPickerView_vpnp_MaxValue, 4);
                minValue = t.getInt(Styleable.NumberPickerView_vpnp_MinValue, 0);

                baseValue = t.getInt(Styleable.NumberPickerView_vpnp_BaseValue, minValue);
            } finally {
                if (null != t) {
                    // Recycled even when reading an attribute throws.
                    t.recycle();
                }
            }
        }

        // Derived after the attributes so that it matches the final min and max.
        itemCount = maxValue - minValue + 1;
        singleValue = (maxValue == minValue);

        normalPaint = new Paint();
        normalPaint.setColor(normalTextColor);
        normalPaint.setAntiAlias(true);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(textSize);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedTextColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() * 1.0f / 8;

        // The fling scroller uses the default interpolator with flywheel on; the snap scroller
        // decelerates with factor 2.5.
        flingScroller = new Scroller(getContext(), null, true);
        snapScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
    }

    /**
     * Integer.MIN_VALUE as baseValue means the value now shown becomes the new base. An
     * out-of-range base falls back to minValue, and min > max is logged and ignored.
     */
    public void setRange(int minValue, int maxValue, int baseValue) {
        if (minValue > maxValue) {
            Log.d("MyNumberPickerView", "error minValue > maxValue");
            return;
        }
        // Nothing changes, so the scroll position is left alone.
        if (minValue == this.minValue && maxValue == this.maxValue &&
                (baseValue == this.baseValue || baseValue == Integer.MIN_VALUE)) {
            return;
        }

        if (baseValue != Integer.MIN_VALUE && (baseValue < minValue || baseValue > maxValue)) {
            baseValue = minValue;
        }

        this.minValue = minValue;
        this.maxValue = maxValue;
        itemCount = maxValue - minValue + 1;
        if (baseValue != Integer.MIN_VALUE) {
            this.baseValue = baseValue;
            currentValue = this.baseValue;
        } else {
            this.baseValue = currentValue;
        }
        // Zeroing the offset puts the base value in the centre row.
        scrollOffset = 0;
        singleValue = (minValue == maxValue);
        postInvalidate();
    }

    /**
     * 获取当前选中的数值
     */
    public int getCurrentValue() {
        return this.currentValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only the base value is drawn, centred in the middle row.
        if (singleValue) {
            canvas.drawText(String.valueOf(baseValue), (getRight() - getLeft()) / 2f, textBaseline,
                    selectedPaint);
            drawLines(canvas);
            return;
        }
        // 使用itemHeight求余得到mCurrenValue和baseline的相对位置
        int offsetStep = (int) (Math.abs(scrollOffset) * 1.0 / itemHeight);
        // offset<0，mCurrentValue应该变大/-item，否则应该变小/+item
        int stepValue = scrollOffset > 0 ? -offsetStep % itemCount
                : (scrollOffset < 0 ? offsetStep % itemCount : 0);
        // Example with min 0, max 10 (itemCount 11), base 3 and itemHeight 120. Offset -250 gives
        // offsetStep 2 and stepValue 2, so the value is (3 + 11 + 2) % 11 = 5. Offset 250 gives
        // stepValue -2, so the value is (3 + 11 - 2) % 11 = 1. Adding itemCount keeps the sum
        // non-negative because |stepValue| < itemCount.
        currentValue =
                (baseValue - minValue + itemCount + stepValue) % itemCount + minValue;

        int drawCount = visibleCount + 2; // visible count 上下各画一个
        // The first row drawn is drawCount / 2 steps before the current value, wrapped into the
        // range; with visibleCount 5 that is 3 rows above.
        int startValue = (currentValue - minValue - (drawCount / 2) + itemCount) % itemCount + minValue;
        // The partial row left over from scrollOffset shifts every baseline, so rows glide between
        // snaps; its sign follows scrollOffset.
        int yOffset = scrollOffset % itemHeight;
        int baseline = textBaseline + yOffset;
        int y = baseline - itemHeight * (drawCount / 2);
        int textCentreX = (getRight() - getLeft()) / 2;
        for (int i = 0; i < drawCount; i++) {
            // The middle slot holds currentValue, which is drawn last in the selected colour, so
            // it is skipped here.
            if (i == drawCount / 2) {
                continue;
            }
            int showValue = (startValue - minValue + i + itemCount) % itemCount + minValue;
            canvas.drawText(String.valueOf(showValue), textCentreX, y + i * itemHeight,
                    normalPaint);
        }
        canvas.drawText(String.valueOf(currentValue), textCentreX, baseline, selectedPaint);
        drawLines(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The centre band is one itemHeight tall and vertically centred in the measured height.
        lineTop = (getMeasuredHeight() - itemHeight) / 2;
        lineBottom = (getMeasuredHeight() + itemHeight) / 2;
        Log.d("MyNumberPickerView", "mMiddleItemBottom = " + lineBottom);
        // 居中绘制需要知道文字高度
        Paint.FontMetrics fontMetrics = normalPaint.getFontMetrics();
        // top，文字最高处到baseline距离，负值；bottom，文字最低处到baseline距离，正值
        // top~bottom包括文字height，和itemHeight相减即边距和
        textBaseline =
                (int) (lineBottom - (itemHeight - (fontMetrics.bottom - fontMetrics.top)) / 2
                        - fontMetrics.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width falls back to defaultWidth, and other modes take the given size. The
        // height spec is ignored and the height is always visibleCount rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.AT_MOST == MeasureSpec.getMode(widthMeasureSpec)) {
            width = defaultWidth;
        }
        int height = visibleCount * itemHeight;
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singleValue) { // 单个值，不处理事件
            return true;
        }
        int action = event.getActionMasked();

        // The tracker lives for one gesture: it is obtained on the first event and recycled on
        // ACTION_UP.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any fling or snap in progress, so the finger takes over at
                // the current offset.
                flingScroller.forceFinished(true);
                snapScroller.forceFinished(true);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float eventY = event.getY();
                // The delta is truncated to whole pixels, while lastTouchY keeps the exact
                // position.
                int currentMoveY = (int) (eventY - lastTouchY);
                scrollOffset = scrollOffset + currentMoveY;
                lastTouchY = eventY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker tracker = velocityTracker;
                // Velocity is in pixels per second, capped at maxFlingVelocity. A fast enough
                // release flings, and a slow one snaps at once.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int yVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    fling(yVelocity);
                } else {
                    adjustToNearestItem();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 设置默认值
     */
    public void setBaseValue(int baselv) {
        // Out-of-range values are ignored. scrollOffset is zeroed so the new base sits centred,
        // and no listener call is made.
        if (baselv <= maxValue && baselv >= minValue) {
            baseValue = baselv;
            scrollOffset = 0;
            postInvalidate();
        }
    }

    public void setMyScrollListener(OnValueChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
