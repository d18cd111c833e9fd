/*
 * A self-reposting Runnable on a main-looper Handler drives the paging: each run advances one page
 * and schedules the next after interval, until autoScroll turns false. startAutoScroll,
 * stopAutoScroll and the touch handling all work by setting that flag and by adding or removing
 * the one pending callback. The speed of the page animation comes from FactorScroller, which the
 * constructor swaps in for ViewPager's private scroller by reflection.
 */
package cn.galvivo.ui.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval (wrapping to the first), with the page
 * scroll slowed by a factor; a touch can stop it.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll;
    private boolean stoppedByTouch;
    private final FactorScroller scroller;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // The chain ends here with no further post; if the adapter gains pages later,
            // scrolling needs startAutoScroll again.
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            // With 3 pages and page 2 current, (2 + 1) % 3 = 0 wraps to the first page.
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FactorScroller(context);
        try {
            // Replaces ViewPager's private field so that its page animations run through
            // FactorScroller; without this swap setScrollDurationFactor has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            // the pager keeps its own scroller: pages move at the default speed
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** Starts scrolling, the first move after delay ms. */
    public void startAutoScroll(int delay) {
        autoScroll = true;
        // Removing the callback first keeps at most one run pending, so repeated calls do not
        // speed up the paging.
        handler.removeCallbacks(next);
        handler.postDelayed(next, delay);
    }

    /** Starts scrolling again after the interval. */
    public void resumeAutoScroll() {
        startAutoScroll((int) interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // Only a touch that actually stopped the scrolling resumes it on release, so a pager
            // stopped by code stays stopped after a tap.
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                resumeAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending run so a detached pager stops posting; autoScroll stays true, so a
        // pager attached again needs startAutoScroll.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private static final class FactorScroller extends Scroller {
        double factor = 1;

        FactorScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Quintic ease-out: (t-1)^5 + 1 maps 0 to 0, 1 to 1 and 0.5 to 0.96875, so
                    // most of the move happens early.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales every requested duration: with factor 2, a 600 ms request becomes 1200 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
