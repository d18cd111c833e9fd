/*
 * Fires a load-more callback when a list using a LinearLayoutManager comes to rest with its last
 * item fully visible after a downward scroll. onScrolled records the direction of each scroll
 * step, and onScrollStateChanged reads that flag once scrolling stops.
 */
package cn.galvivo.module_chat.inter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LoadMoreListener : RecyclerView.OnScrollListener() {
    @JvmField var  scrollingDown = false
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManger =
            recyclerView.layoutManager as LinearLayoutManager? ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManger.findLastCompletelyVisibleItemPosition() == layoutManger.itemCount - 1 && scrollingDown) {
            onLoadMore()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrollingDown = dy > 0
    }

    abstract fun onLoadMore()
}
