/*
 * Keeps a SwipeRefreshLayout from taking sideways drags away from its children. The press position
 * is recorded on ACTION_DOWN. Once a move drifts horizontally past the platform touch slop,
 * interception stays off for the rest of that gesture. Every other event goes to
 * SwipeRefreshLayout's own interception logic.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Hands horizontal drags over to the child views instead of intercepting them.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    public float downX;
   	public int touchSlop;
    public boolean isDragging;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop is scaled for the screen density, so the threshold covers about the same
        // physical distance on every device.
        touchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(event).getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float xDiff = Math.abs(curX - downX);
                // isDragging latches and is reset only by the next ACTION_DOWN. Example with a
                // slop of 16: a press at x=100 and a move to x=120 gives 20 > 16, so every later
                // move also returns false, even if the finger comes back near 100.
                if (isDragging || xDiff > touchSlop) {
                    isDragging = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
