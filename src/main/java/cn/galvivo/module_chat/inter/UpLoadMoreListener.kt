/*
 * Reports when a linear list comes to rest at either end. The top counts only after an upward
 * scroll, and the bottom counts in any direction. onScrolled keeps the latest direction in
 * scrollingUp, and onScrollStateChanged checks both ends once the list goes idle.
 */
package cn.galvivo.module_chat.inter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class UpLoadMoreListener: RecyclerView.OnScrollListener() {
    @JvmField var  scrollingUp = false
    fun isLastItemVisible(recyclerView: RecyclerView, layoutManager: LinearLayoutManager): Boolean {
        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount
        // With 20 items in the adapter, true when the last fully visible position is at
        // least 19.
        return lastVisibleItemPosition >= totalItemCount - 1
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManger =
            recyclerView.layoutManager as LinearLayoutManager? ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val lastVisibleItem = layoutManger.findLastCompletelyVisibleItemPosition()
            val firstVisibleItem = layoutManger.findFirstCompletelyVisibleItemPosition()

            // The top case is tested first, so if every item fits on screen and the last step
            // moved up, only onReachTop fires.
            when {
                // 只有当前滑动在第一条 并且滑动方向为向上滑动
                firstVisibleItem == 0 && scrollingUp -> {
                    onReachTop()
                }
                // 当前滑动在最后一条
                isLastItemVisible(recyclerView,layoutManger) -> {
                    onReachBottom()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only the last delta counts, so any step with dy of 0 or more clears the flag.
        scrollingUp = dy < 0
    }

    abstract fun onReachTop()
    abstract fun onReachBottom()
}
