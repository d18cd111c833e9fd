/*
 * Implements a toggle switch whose thumb can be dragged across a track and that flips its selected
 * state on release. Layout passes place the thumb at the left or right end from isSelected, but
 * not while a drag is in progress. A touch on the track records sizes on down, moves the thumb on
 * move, and on up snaps it to the opposite end and notifies the listener if the state changed.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.DensityUtils;

/**
 * 自定义CheckBox
 */
public class CheckBoxView extends RelativeLayout implements View.OnTouchListener {
    // padding 的大小
    public final int THUMB_PADDING_DP = DensityUtils.dp2px(2);

    // ToggleView 的宽度
    public int  toggleWidth;
    // thumbView 的宽度
    public int  toggleThumbWidth;

    // toggle 背景的区域
    public RelativeLayout area;

    // 最里面小圆点
    public View thumb;

    public View checkIcon;
    /**
     * True between ACTION_DOWN and ACTION_UP, so onMeasure does not snap the thumb back while the
     * finger moves it.
     */
    public boolean dragging = false;

    // 自定义状态改变
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView toggle, boolean isChecked);
    }

    public OnCheckedChangeListener checkedChangeListener;

    public CheckBoxView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        initView(aContext);
    }

    public CheckBoxView(Context aContext, AttributeSet attrs, int aDefStyleAttr) {
        super(aContext, attrs, aDefStyleAttr);

        initView(aContext);
    }

    public final void initView(final Context aContext) {

        View rootView = inflate(aContext, LayoutRes.view_check_box, this);
        area = rootView.findViewById(IdRes.toggle_area);
        area.setOnTouchListener(this);

        thumb = rootView.findViewById(IdRes.toggle_thumb);
        checkIcon = rootView.findViewById(IdRes.check_icon);
    }

    public final void setThumbMargin(float left) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
        lp.setMargins((int) left, DensityUtils.dp2px(2), 0, DensityUtils.dp2px(2));
        thumb.setLayoutParams(lp);
    }

    public void refreshThumb() {
        toggleWidth = area.getMeasuredWidth();
        // Uses the thumb's measured height as its width. Example: track 100, thumb 40, padding 4
        // gives a left margin of 56 when selected and 4 when not.
        toggleThumbWidth = thumb.getMeasuredHeight();
        float leftMargin = isSelected() ? (toggleWidth - toggleThumbWidth) - THUMB_PADDING_DP : THUMB_PADDING_DP;
        setThumbMargin(leftMargin);
    }

    public boolean setCheckedInternal(Boolean checked) {
        // The Boolean is unboxed for comparison, so a null argument would throw.
        boolean valueChanged = isSelected() != checked;
        setSelected(checked);
        checkIcon.setSelected(checked);
        return valueChanged;
    }

    @Override
    public void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);

        if (!dragging) {
            toggleWidth = area.getMeasuredWidth();
            toggleThumbWidth = thumb.getMeasuredHeight();
            float leftMargin = isSelected() ? (toggleWidth - toggleThumbWidth) - THUMB_PADDING_DP : THUMB_PADDING_DP;
            setThumbMargin(leftMargin);
        }
    }

    @Override
    public boolean onTouch(View aView, MotionEvent aMotionEvent) {
        float margin = 0;
        boolean lastChecked = false;

        switch (aMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps parents such as scroll containers from taking the gesture while the thumb
                // is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                toggleWidth = area.getWidth();
                toggleThumbWidth = thumb.getWidth();
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the thumb under the finger and clamps it to the track. Example: track
                // 100, thumb 40, padding 4, x 90 gives 70, which exceeds 60 and becomes 56.
                float movedX = aMotionEvent.getX() - (toggleThumbWidth / 2);
                margin = movedX < 0 ? THUMB_PADDING_DP : movedX;
                margin = margin > toggleWidth - toggleThumbWidth ? toggleWidth - toggleThumbWidth - THUMB_PADDING_DP : margin;
                setThumbMargin(margin);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                margin = aMotionEvent.getX();

                lastChecked = isSelected();
                // The snap target depends only on the previous state, not on where the finger was
                // released, so any tap or drag toggles the switch.
                margin = isSelected() ? THUMB_PADDING_DP : (toggleWidth - toggleThumbWidth) - THUMB_PADDING_DP;

                setThumbMargin(margin);
                // The listener receives the new state, and only when setCheckedInternal reports a
                // real change.
                boolean valueChanged = setCheckedInternal(!lastChecked);
                if (valueChanged && checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, !lastChecked);
                }

                break;
        }
        // Every event is consumed, including ACTION_CANCEL, which leaves dragging set.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 页面加载后执行的方法
        setCheckedInternal(isSelected());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }
}
