/*
 * A web view that also acts as a nested-scrolling child, so a parent can take part of each
 * vertical drag before and after the page scrolls. All NestedScrollingChild methods delegate to
 * one NestedScrollingChildHelper built by init in both constructors. onTouchEvent follows the
 * drag: it offers each move to the parent first, then reports the unconsumed remainder, and it
 * tracks how far the view has moved in its window so that coordinates stay consistent. While the
 * parent scrolls, the web view's own gesture is cancelled once, and it is restarted with a
 * synthetic down when the parent stops.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class ScrollWebView extends DefaultWebView implements NestedScrollingChild{

    /**
     * Raw y of the previous event, corrected by any window shift, and used to compute the next
     * move delta.
     */
    public int lastY;

    public NestedScrollingChildHelper nestedHelper;
    /**
     * Total distance the view has moved in its window since the last down. It is added to each
     * incoming event so the page sees positions relative to its starting place.
     */
    public int nestedOffsetY;
    /**
     * Reusable output arrays that the helper fills during dispatch. Index 1 holds the vertical
     * value read after each call.
     */
    public final int[] offsetInWindow = new int[2];
    public final int[] consumedScroll = new int[2];

    public float downX;
    public float downY;
    public MotionEvent downEvent;
    /**
     * Set while the web view's gesture is cancelled because the parent is scrolling. It ensures
     * exactly one cancel is sent and triggers the restart.
     */
    public boolean cancelSent;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The nested-scrolling overrides below forward to the helper, so they need init to have run.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    /**
     * Creates the helper before enabling nested scrolling, because the overridden
     * setNestedScrollingEnabled uses it.
     */
    public final void init() {
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean hook = false;
        // Copy that receives the window-offset corrections for moves and is recycled only on the
        // path where it is handed to the page.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // Read before the offset below is applied, so lastY and the deltas work in raw
        // coordinates.
        int eventY = (int) ev.getY();
        ev.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                // Asks the parent to join vertical nested scrolling for this drag.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                hook = super.onTouchEvent(ev);
                cancelSent = false;
                downX = ev.getX();
                downY = ev.getY();
                downEvent = MotionEvent.obtain(ev);
                return hook;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastY 500 and eventY 480 give
                // 20; if the parent consumes 15 in pre-scroll, 5 remains.
                int deltaY = lastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, consumedScroll, offsetInWindow)) {
                    deltaY -= consumedScroll[1];
                    vtev.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }
                int oldY = getScrollY();
                lastY = eventY - offsetInWindow[1];
                // Clamped at the top. With oldY 0 and deltaY -30, newScrollY is 0, dyConsumed is 0
                // and dyUnconsumed is -30, which is reported to the parent as unconsumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, newScrollY - dyUnconsumed, 0, dyUnconsumed, offsetInWindow)) {
                    lastY -= offsetInWindow[1];
                    vtev.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }
                // Judged from the shared arrays after both dispatches. Only when neither the
                // parent consumed nor the view moved does the page get the move.
                boolean parentDidNotScroll = consumedScroll[1] == 0 && offsetInWindow[1] == 0;
                if (parentDidNotScroll) {
                    // restart the WebView's gesture if it was cancelled before
                    if (cancelSent) {
                        cancelSent = false;
                        // Turns the current move into a down so the page starts a new gesture from
                        // this point.
                        vtev.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(vtev);
                    } else {
                        hook = super.onTouchEvent(vtev);
                    }
                    vtev.recycle();
                    return hook;
                }
                // the parent scrolled: cancel the WebView's gesture only once
                if (!cancelSent) {
                    cancelSent = true;
                    // A bare cancel event with zero times and coordinates, used only to end the
                    // page's current gesture.
                    MotionEvent tev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    super.onTouchEvent(tev);
                }
                return hook;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger also ends nested scrolling before the event reaches the page.
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                hook = super.onTouchEvent(ev);
                break;
            default:
                break;
        }
        return hook;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }
}
