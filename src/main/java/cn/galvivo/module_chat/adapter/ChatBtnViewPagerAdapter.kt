/*
 * Pages the chat buttons in a ViewPager, where each page is a four-column grid RecyclerView with
 * its own `ChatBtnAdapter`. `updateData` stores the page lists and the mute info, then calls
 * `notifyDataSetChanged`. Because `getItemPosition` returns `POSITION_NONE`, that call makes the
 * pager destroy and re-create every page, and each new page's adapter is built from the stored
 * data.
 */
package cn.galvivo.module_chat.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.ChatRoomItemBean
import cn.galvivo.module_chat.bean.OtherInfo
import app.util.DensityUtils

internal class ChatBtnViewPagerAdapter(private val context: Context): PagerAdapter() {

    private var pages: List<List<ChatRoomItemBean>>? = null
    private var otherInfo: OtherInfo? = null
    /**
     * This holds only the adapter of the page instantiated most recently, because each
     * `instantiateItem` call overwrites it.
     */
    private var adapter: ChatBtnAdapter? = null

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun updateData(pages: List<List<ChatRoomItemBean>>?, otherInfo: OtherInfo?) {
        this.pages = pages
        this.otherInfo = otherInfo
        // The pager is refreshed on every update, and getItemPosition makes it rebuild each page
        // with the new pages data and mute info.
        if (this.adapter != null) {
            this.adapter!!.otherInfoBean = otherInfo
        }
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning `POSITION_NONE` for every page makes the pager rebuild all pages on each data
        // change, instead of keeping views that may be stale.
        return PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int {
        return pages?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is not attached during inflation. It is added at the end of this method and
        // removed again in `destroyItem`.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_chat_item_bntcontent, container, false)

        val manager = GridLayoutManager(context, 4)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = manager
        // Each page has its own new RecyclerView, so each one gets its own decoration, adding 15dp
        // above and below every cell.
        recyclerView.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = DensityUtils.dp2px(15f)
                outRect.bottom = DensityUtils.dp2px(15f)
            }

        })
        adapter = ChatBtnAdapter(context, otherInfo)
        recyclerView.adapter = adapter
        if (adapter != null) {
            // `pages!!` only runs for positions below `getCount()`, which is 0 while `pages` is
            // null.
            adapter!!.items = pages!![position]
        }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page's root view is also its key object, so the check is a plain equality.
        return view == `object`
    }
}
