/*
 * Calls onLoadMore when a downward scroll comes to rest with the last item fully visible.
 * onScrolled records the direction of each scroll step, and onScrollStateChanged checks it once
 * scrolling goes idle.
 */
package cn.galvivo.message.interf

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 上拉加载更多滚动事件监听器
 */

abstract class LoadMoreListener : RecyclerView.OnScrollListener() {
    private var scrolledDown = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // With no layout manager this returns quietly. A manager that is not a LinearLayoutManager
        // throws, though a GridLayoutManager passes because it is one.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val lastPos = layoutManager.findLastCompletelyVisibleItemPosition()
            // With 20 items, this fires only when position 19 is fully visible.
            if (lastPos == layoutManager.itemCount - 1 && scrolledDown) {
                onLoadMore()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only the last step counts, so a final upward nudge blocks the load.
        scrolledDown = dy > 0
    }

    abstract fun onLoadMore()

}
