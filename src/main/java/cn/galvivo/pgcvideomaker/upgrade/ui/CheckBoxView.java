/*
 * A sliding on/off switch that inflates a track, a thumb and a check icon, and keeps its checked
 * state in the view's own selected flag. The thumb is positioned only by its left margin. Touches
 * on the track drag the thumb on ACTION_MOVE and toggle the state on ACTION_UP, calling the
 * listener when the state changed. onMeasure and window-focus changes re-snap the thumb to the
 * current state. The two size fields are shared and are recomputed before each use.
 */
package cn.galvivo.pgcvideomaker.upgrade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvivo.pgcvideomaker.R;
import app.util.DensityUtils;

public class CheckBoxView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; while it is true, onMeasure leaves the thumb
     * where the finger put it.
     */
    public boolean dragging = false;

    public RelativeLayout track;
    public View thumb;
    public View checkIcon;

    /**
     * Right-hand limit for the thumb's right edge, in px.
     */
    public int maxOffset;
    public int thumbWidth;

    public OnCheckedChangeListener listener;

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        View v = View.inflate(context, R.layout.layout_checkbox, this);
        track = v.findViewById(R.id.track);
        track.setOnTouchListener(this);
        thumb = v.findViewById(R.id.thumb);
        checkIcon = v.findViewById(R.id.check_icon);
    }

    /**
     * x becomes the thumb's left margin inside the track, so it is the thumb's left edge in px;
     * fractions are truncated.
     */
    public final void moveThumb(float x) {
        RelativeLayout.LayoutParams lp = (LayoutParams) thumb.getLayoutParams();
        lp.setMargins((int)x, 0, 0, 0);
        thumb.setLayoutParams(lp);
    }

    /**
     * Returns true only when the value differs from the current selection, so setChecked(true) on
     * a view that is already selected returns false. Sizes are read at call time.
     */
    public boolean setChecked(Boolean isChecked) {
        boolean change = isSelected() != isChecked;
        setSelected(isChecked);
        checkIcon.setSelected(isChecked);
        // For example, a 100px track with dp2px(2) = 4 gives maxOffset 96, and a 40px thumb then
        // sits at margin 56.
        maxOffset = track.getWidth() - DensityUtils.dp2px(2.0F);
        thumbWidth = thumb.getWidth();
        if (isChecked) {
            moveThumb(maxOffset - thumbWidth);
        } else {
            moveThumb(DensityUtils.dp2px(2.0F));
        }
        return change;
    }

    /**
     * After each measure pass, unless a drag is in progress, the thumb is placed from measured
     * sizes with no 2dp inset on either side.
     */
    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!dragging) {
            maxOffset = track.getMeasuredWidth();
            thumbWidth = thumb.getMeasuredHeight();
            moveThumb(isSelected() ? maxOffset - thumbWidth:0);
        }
    }

    /**
     * Returns true, so every track event is consumed. DOWN caches the limits and stops the parent
     * from intercepting the gesture, MOVE follows the finger, and UP toggles the state.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                maxOffset = track.getWidth() - DensityUtils.dp2px(2.0F);
                thumbWidth = thumb.getWidth();
                break;
            case MotionEvent.ACTION_MOVE:
                // Centres the thumb under the finger: with a 40px thumb, a touch at 30 gives 10.
                // Below 0 it jumps to the 2dp inset, and above the limit it is clamped to
                // maxOffset minus thumbWidth.
                float x = event.getX() - thumbWidth / 2;
                if (x < 0) {
                    x = DensityUtils.dp2px(2.0F);
                }
                if (x > maxOffset - thumbWidth) {
                    x = maxOffset - thumbWidth;
                }
                moveThumb(x);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                x = event.getX();
                // Any release toggles the state, wherever the finger stopped. Because isChecked is
                // always the opposite of the current selection, setChecked reports a change and
                // the listener fires when one is set.
                boolean isChecked = !isSelected();
                moveThumb(isSelected() ? DensityUtils.dp2px(2.0F) : maxOffset - thumbWidth);
                boolean change = setChecked(isChecked);
                if (change && listener != null) {
                    listener.onCheckedChanged(this, isChecked);
                }
                break;
        }
        return true;
    }

    /**
     * Re-applies the current state so the thumb snaps using laid-out widths; the listener is not
     * called.
     */
    @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        setChecked(isSelected());
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView view, boolean isChecked);
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
