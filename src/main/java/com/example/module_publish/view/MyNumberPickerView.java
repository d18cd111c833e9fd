/*
 * Draws a vertical wheel of the integers minValue..maxValue that wraps around, with the centered
 * value painted in the selected colour between two separator lines. Touch drags change
 * scrollOffset. A release either flings through flingScroller or snaps through scrollScroller, and
 * computeScroll copies the active scroller's position back into scrollOffset. onDraw derives
 * currentValue from defaultValue plus the whole rows held in scrollOffset, so setRange and
 * setBaseValue reset scrollOffset to zero to re-anchor the wheel. After a snap the listener
 * receives currentValue.
 */
package com.example.module_publish.view;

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

import v5.StyleableIds;

public class MyNumberPickerView extends View {
    /**
     * Rows visible at once; onMeasure makes the view exactly this many rows tall, and onDraw
     * paints two extra rows for partly visible edges.
     */
    public int visibleItemCount = 5;
    public int itemCount;
    public int itemHeight = 120;
    public int textSize = 48;

    public boolean drawLines = true;
    public int lineColor = Color.BLUE;
    public int lineGap = 3;
    /**
     * Text baseline of the middle row, set in onLayout; every row is drawn at an offset from it.
     */
    public int baselineY;
    public int maxValue = 10;
    public int minValue = 0;
    public int defaultValue = 0;
    /**
     * Recomputed by onDraw on every frame, so it follows scrollOffset only once a draw has
     * happened.
     */
    public int currentValue = 0;
    public Paint linePaint;
    public int middleItemTop;
    public int middleItemBottom;
    /**
     * flingScroller runs free flings and scrollScroller runs the short snap that centers a row;
     * computeScroll reads flingScroller first.
     */
    public Scroller flingScroller;
    public Scroller scrollScroller;
    public Paint normalPaint;
    public Paint selectedPaint;
    public float lastTouchY = 0;
    /**
     * Pixels scrolled since the last re-anchor, positive when the content has been dragged down,
     * which moves toward smaller values. It is unbounded because values wrap.
     */
    public int scrollOffset = 0;
    public VelocityTracker velocityTracker;
    public float minFlingVelocity;
    public float maxFlingVelocity;
    public int selectedTextColor;
    public int normalTextColor;
    /**
     * True when minValue equals maxValue; onDraw then paints only defaultValue and touches do not
     * scroll.
     */
    public boolean singleValue = false;

    public interface OnValueChangedListener {
        void onValueChanged(int currentValue);
    }

    public OnValueChangedListener scrollListener;

    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public MyNumberPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void notifyValueChanged() {
        if (scrollListener != null) {
            scrollListener.onValueChanged(currentValue);
        }
    }

    /**
     * The top separator runs from lineGap above middleItemTop at the left edge to middleItemTop at
     * the right edge, and the bottom one from middleItemBottom at the left to lineGap below it at
     * the right.
     */
    public final void drawLines(Canvas canvas) {
        if (drawLines) {
            canvas.drawLine(0, middleItemTop - lineGap, getWidth(), middleItemTop, linePaint);
            canvas.drawLine(0, middleItemBottom, getWidth(), middleItemBottom + lineGap, linePaint);
        }
    }

    /**
     * Moves scrollOffset to a whole multiple of itemHeight over 400 ms, going to the farther row
     * only when more than half a row is past it. With itemHeight 120, offset 250 has remainder 10
     * and snaps by -10 to 240, while 310 has remainder 70 and snaps by +50 to 360.
     */
    public final void startSnapping() {
        int snapOffset = 0;
        if (scrollOffset > 0) {
            snapOffset = scrollOffset % itemHeight;
            if (snapOffset > itemHeight / 2) {
                snapOffset = itemHeight - snapOffset;
            } else {
                snapOffset = -snapOffset;
            }
        } else if (scrollOffset < 0) {
            snapOffset = (-scrollOffset) % itemHeight;
            if (snapOffset > itemHeight / 2) {
                // Java's % keeps the sign of scrollOffset here, so for -310 this is -(120 + -70) =
                // -50, ending at -360.
                snapOffset = -(itemHeight + (scrollOffset % itemHeight));
            } else {
                snapOffset = (-scrollOffset) % itemHeight;
            }
        }
        if (snapOffset != 0) {
            scrollScroller.startScroll(0, scrollOffset, 0, snapOffset, 400);
            // Delayed past the 400 ms snap so onDraw has recomputed currentValue from the settled
            // offset.
            postDelayed(() -> notifyValueChanged(), 500);
            invalidate();
        }
    }

    /**
     * Called by the framework while drawing; it advances whichever scroller is running, fling
     * first, and stores its Y as scrollOffset so the same frame paints it. Invalidating while
     * unfinished keeps frames coming. When a fling ends the wheel snaps, while the end of a snap
     * stops the chain.
     */
    @Override
    public void computeScroll() {
        Scroller scroller = flingScroller;
        if (scroller.isFinished()) {
            scroller = scrollScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int curY = scroller.getCurrY();
        scrollOffset = curY;
        if (scroller.isFinished()) {
            if (scroller == flingScroller) {
                startSnapping();
            }
        } else {
            invalidate();
        }
    }

    /**
     * Integer.MIN_VALUE and MAX_VALUE limits leave the fling unbounded, since the wheel wraps
     * instead of stopping at an end.
     */
    public final void fling(int velocityY) {
        flingScroller.fling(0, scrollOffset, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        invalidate();
    }

    /**
     * Without an AttributeSet the field initializers stay in effect, and they differ from the XML
     * fallbacks (maxValue 10 versus 4, textSize 48 versus 54). The defaultValue attribute falls
     * back to the minValue read just before it.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        if (attrs != null) {
            try {
                typedArray = context.obtainStyledAttributes(attrs, StyleableIds.NumberPickerView);
                visibleItemCount = typedArray.getInt(StyleableIds.NumberPickerView_visibleItemCount, 5);
                itemHeight = (int) typedArray.getDimension(StyleableIds.NumberPickerView_itemHeight, 120);
                normalTextColor = typedArray.getColor(StyleableIds.NumberPickerView_normalTextColor, Color.parseColor("#CECECE"));
                selectedTextColor = typedArray.getColor(StyleableIds.NumberPickerView_selectedTextColor, Color.parseColor("#061424"));
                textSize = (int) typedArray.getDimension(StyleableIds.NumberPickerView_textSize, 54);
                drawLines = typedArray.getBoolean(StyleableIds.NumberPickerView_drawLines, true);
                lineColor = typedArray.getColor(StyleableIds.NumberPickerView_lineColor, Color.parseColor("#CECECE"));
                lineGap = typedArray.getInt(StyleableIds.NumberPickerView_lineGap, 3);
                maxValue = typedArray.getInt(StyleableIds.NumberPickerView_maxValue, 4);
                minValue = typedArray.getInt(StyleableIds.NumberPickerView_minValue, 0);
                defaultValue = typedArray.getInt(StyleableIds.NumberPickerView_defaultValue, minValue);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
        // Number of distinct values and the modulus for wrapping; for 0..4 it is 5.
        itemCount = maxValue - minValue + 1;
        singleValue = maxValue == minValue;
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

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // One eighth of the platform maximum; onTouchEvent caps release velocity with it.
        maxFlingVelocity = 1f * configuration.getScaledMaximumFlingVelocity() / 8;

        // The third argument enables flywheel, so repeated flings in one direction accumulate
        // speed; the snap scroller uses a decelerating curve instead.
        flingScroller = new Scroller(getContext(), null, true);
        scrollScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
    }

    /**
     * Passing Integer.MIN_VALUE as defaultValue keeps the currently shown value as the new anchor.
     * A default outside the range falls back to minValue. An unchanged call returns without
     * redrawing, and postInvalidate lets this run off the UI thread.
     */
    public void setRange(int minValue, int maxValue, int defaultValue) {
        if (minValue > maxValue) {
            Log.d("MyNumberPickerView", "error minValue > maxValue");
            return;
        }
        if (minValue == this.minValue && maxValue == this.maxValue && (defaultValue == this.defaultValue || defaultValue == Integer.MIN_VALUE)) {
            return;
        }
        if (defaultValue != Integer.MIN_VALUE && (defaultValue < minValue || defaultValue > maxValue)) {
            defaultValue = minValue;
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.itemCount = maxValue - minValue + 1;
        if (defaultValue != Integer.MIN_VALUE) {
            this.defaultValue = defaultValue;
            currentValue = this.defaultValue;
        } else {
            this.defaultValue = currentValue;
        }
        // Zeroing the offset re-anchors drawing on defaultValue; otherwise the old whole-row shift
        // would be applied to the new range.
        this.scrollOffset = 0;
        singleValue = minValue == maxValue;
        postInvalidate();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (singleValue) {
            canvas.drawText(String.valueOf(defaultValue), (getRight() - getLeft()) / 2.f, baselineY, selectedPaint);
            drawLines(canvas);
            return;
        }
        int i = 0;
        // Whole rows scrolled, measured on the magnitude so truncation goes toward zero in both
        // directions.
        double multiples = Math.abs(scrollOffset) * 1.0 / itemHeight;
        // 当前 y 的 multiples 倍 itemHeight 的区域内就是首行显示的内容
        int p = (int) multiples;
        int scrollDiff = 0; //代表设置 defaultValue 的滚动差
        // Dragging down shows smaller values, so the shift is negative; the modulus keeps its size
        // below itemCount.
        if (scrollOffset > 0) { //向下滚动
            scrollDiff = -p % itemCount;
        } else if (scrollOffset < 0) { //向上滚动
            scrollDiff = p % itemCount;
        }

        // 当前选中值的 index
        int firstShowIndex = (defaultValue - minValue + itemCount + scrollDiff) % itemCount;
        // Adding itemCount before the modulus keeps the index non-negative. With range 0..4,
        // default 2, itemHeight 120 and scrollOffset 250, p is 2, scrollDiff is -2, the index is
        // (2 + 5 - 2) % 5 = 0, and currentValue is 0.
        currentValue = firstShowIndex + minValue;
        // 应该从第一个往上逆推出position
        firstShowIndex = (currentValue - minValue - (visibleItemCount + 2) / 2 + itemCount) % itemCount + minValue;

        // 相对自身顶部默认滚动的距离
        int defaultScrollY = scrollOffset % itemHeight;
        // The partial-row remainder keeps the sign of scrollOffset, so rows slide by less than one
        // item; with offset 250 they sit 10 px below rest.
        int firstItemY = baselineY + defaultScrollY;
        // Moves up to the first of visibleItemCount + 2 rows, with the current row at index
        // (visibleItemCount + 2) / 2; for 5 visible rows that is 7 rows and index 3.
        firstItemY = firstItemY - ((visibleItemCount + 2) / 2) * itemHeight;

        int drawX = (getRight() - getLeft()) / 2;
        while (i < visibleItemCount + 2) {
            // The current row is skipped here and drawn afterwards with selectedPaint at the same
            // position.
            if (i != (visibleItemCount + 2) / 2) {
                canvas.drawText("" + ((firstShowIndex - minValue + i + itemCount) % itemCount + minValue), drawX, firstItemY + itemHeight * i, normalPaint);
            }
            i++;
        }
        canvas.drawText("" + currentValue, drawX, baselineY + defaultScrollY, selectedPaint);
        drawLines(canvas);
    }

    /**
     * Centers the middle band in the measured height and sets the baseline so text of
     * normalPaint's font height sits centered in it. With height 600 and itemHeight 120 the band
     * is 240..360. With font top -50 and bottom 14 the text is 64 tall, leaving 28 on each side,
     * so baselineY = 360 - 28 - 14 = 318.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int middle = getMeasuredHeight();
        middleItemTop = (middle - itemHeight) / 2;
        middleItemBottom = (middle + itemHeight) / 2;
        Log.d("MyNumberPickerView", "mMiddleItemBottom = " + middleItemBottom);
        Paint.FontMetrics p = normalPaint.getFontMetrics();
        baselineY = (int) (middleItemBottom - (itemHeight - (p.bottom - p.top)) / 2.f - p.bottom);
    }

    /**
     * Height is visibleItemCount rows regardless of heightMeasureSpec; width is 180 px under
     * AT_MOST and the spec's size otherwise.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 180;
        int height = visibleItemCount * itemHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.AT_MOST) {
            width = widthSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Returns true for every event, even with a single value, so the view keeps the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y;
        if (singleValue) {
            return true;
        }
        int action = event.getActionMasked();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running fling lets the finger continue from the current offset.
                flingScroller.forceFinished(true);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                y = event.getY();
                // Each move adds the Y change since the previous event, truncated to whole pixels.
                int diffY = (int) (y - lastTouchY);
                scrollOffset += diffY;
                lastTouchY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity; its sign matches
                // scrollOffset's direction, so it goes to fling as is.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) { // fling
                    fling(velocityY);
                } else { // start snapping
                    startSnapping();
                }
                // Recycled on each release; the next event obtains a fresh tracker.
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Makes the given value the centered anchor and clears the scroll, ignoring out-of-range
     * values; currentValue follows on the next draw and the listener is not called.
     */
    public void setBaseValue(int currentValue) {
        if (currentValue > maxValue || currentValue < minValue) {
            return;
        }
        this.defaultValue = currentValue;
        scrollOffset = 0;
        postInvalidate();
    }

    public void setMyScrollListener(OnValueChangedListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }
}
