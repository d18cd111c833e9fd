/*
 * Gates both scroll directions on one flag: when it is off, both checks return false and the
 * RecyclerView ignores drag scrolling; when it is on, the orientation decides as usual.
 */
package cn.galvivo.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be switched off, e.g. while a voice message plays.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so a new manager scrolls normally until switched off.
     */
    private boolean scrollEnabled = true;

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
