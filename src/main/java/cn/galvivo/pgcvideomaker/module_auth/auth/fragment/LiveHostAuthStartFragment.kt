/*
 * Builds the start screen of the live host authentication flow: a back button, a start button, and
 * a three-column grid of the three photos the user will provide. onViewCreated calls initView,
 * which connects both buttons to StartListener and fills the grid through GridViewAdapter. The
 * adapter binds each GirdViewItem to an icon and a label. Taps on a grid item go to its
 * ItemClickListener, which here is LoggingItemClickListener and only writes a log line.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import res.ImageIds
import res.LayoutIds
import res.ViewIds

import adapter.BaseListAdapter
import adapter.ListItemHolder

import util.LogUtils2

class LiveHostAuthStartFragment : Fragment() {
    private val tag = LiveHostAuthStartFragment::class.java.simpleName
    interface StartListener {
        fun onBack()
        fun onStart()
    }

    /**
     * Assigned by the host; while it is null, back and start taps do nothing.
     */
    var listener: StartListener? = null

    private fun onBackClick(v: View) {
        listener?.onBack()
    }

    private fun onStartClick(v: View) {
        listener?.onStart()
    }
    /**
     * Uses requireView, so it must run after onCreateView has returned a view; onViewCreated makes
     * sure of that.
     */
    fun initView() {
        LogUtils2.log(tag, "initView");
        requireView().findViewById<ImageView>(ViewIds.iv_back)?.setOnClickListener { onBackClick(it) }
        requireView().findViewById<GridView>(ViewIds.grid_view)?.numColumns = 3
        val data = mutableListOf<GirdViewItem>(
            GirdViewItem(ImageIds.ic_id_card_front, "身份证正面", 1),
            GirdViewItem(ImageIds.ic_id_card_back, "身份证反面", 2),
            GirdViewItem(ImageIds.ic_half_body_photo, "正面半身照", 3),
        )
        // Null when the fragment has no activity, and then the grid gets a null adapter and shows
        // no items.
        val adapter = activity?.let { GridViewAdapter(it, data , LoggingItemClickListener())}
        requireView().findViewById<GridView>(ViewIds.grid_view)?.adapter = adapter
        requireView().findViewById<TextView>(ViewIds.tv_start)?.setOnClickListener { onStartClick(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtils2.log(tag, "onCreateView")
        return inflater.inflate(LayoutIds.fragment_live_host_auth_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils2.log(tag, "onViewCreated")
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * index is the 1-based place in the list built in initView; bindView uses only icon and name,
     * so index shows up only in logs through toString.
     */
    data class GirdViewItem(var icon: Int, var name: String, var index: Int) {
        override fun toString(): String {
            return "GirdViewItem(icon=$icon, name='$name', index=$index)"
        }
    }
    class GridViewAdapter(
        activity: Activity,
        mData:MutableList<GirdViewItem>,
        var itemClickListener: ItemClickListener?
    ): BaseListAdapter<GirdViewItem>(activity, LayoutIds.item_live_host_auth_grid, mData){
        /**
         * Kept because bindView needs a Context to load each item's drawable through
         * ContextCompat.
         */
        private var activity: Activity = activity
        var data: MutableList<GirdViewItem> = mData;

        interface ItemClickListener {
            fun onItemClick(item: GirdViewItem)
        }

        private fun handleItemClick(item: GirdViewItem, view: View) {
            this.itemClickListener?.onItemClick(item)
        }

        /**
         * Returns before touching any view when the item is null. setOnClickListener replaces the
         * earlier listener, so a row view that is bound again reports the item from its latest
         * bind.
         */
        override fun bindView(holder: ListItemHolder?, item: GirdViewItem?, position: Int) {
            LogUtils2.log("LiveHostAuthActivity", "GridViewAdapter,onUpdate,item=${item},position=$position")
            if (item == null) {
                return
            }
            holder?.getView(ViewIds.item_container)?.setOnClickListener {handleItemClick(item, it)}
            (holder?.getView(ViewIds.iv_icon) as ImageView?)?.setImageDrawable(ContextCompat.getDrawable(activity, item.icon))
            (holder?.getView(ViewIds.tv_name) as TextView?)?.text = item.name
        }

    }

    /**
     * The grid's item handler in this screen; it logs the tapped item and does nothing else.
     */
    class LoggingItemClickListener: GridViewAdapter.ItemClickListener {
        override fun onItemClick(item: GirdViewItem) {
            LogUtils2.log("LiveHostAuthActivity", "GridViewAdapter,onItemClick,item=${item}")
        }
    }
}
