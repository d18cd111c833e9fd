/*
 * Shows the first screen of the auth flow, with a back button, a three-item grid and a start
 * button. After the view is created, the widgets are looked up by id and initView wires them up.
 * Back and next clicks are forwarded to StartListener as onBack and onStart, and nothing happens
 * while the listener is null. The grid is filled by ItemAdapter from three fixed GirdViewItem
 * entries. Cell clicks go to ItemClickLogger, which only logs them.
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
import androidx.fragment.app.FragmentActivity
import adapter.CommonAdapter
import adapter.ViewHolder
import app.util.Logger
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthDrawables
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthIds
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthLayouts

class AuthStartFragment : Fragment() {

    interface StartListener {
        fun onBack()

        fun onStart()
    }

    var backButton: ImageView? = null
    var nextButton: TextView? = null
    var gridView: GridView? = null

    val logTag = AuthStartFragment::class.java.simpleName

    var listener: StartListener? = null

    private fun onNextClick(view: View) {
        listener?.onStart()
    }

    private fun onBackClick(view: View) {
        listener?.onBack()
    }

    fun initView() {
        Logger.logWithTag(logTag, "initView")
        backButton?.setOnClickListener {
            onBackClick(it)
        }
        // Three columns with exactly three items lay the grid out as a single row.
        gridView?.numColumns = 3
        val list = mutableListOf<GirdViewItem>()
        list.add(GirdViewItem(AuthDrawables.idCardFront, "身份证正面", 1))
        list.add(GirdViewItem(AuthDrawables.idCardBack, "身份证反面", 2))
        list.add(GirdViewItem(AuthDrawables.halfBodyPhoto, "正面半身照", 3))
        // The adapter needs an Activity for its inflater and drawables; if the fragment is
        // detached, the grid gets a null adapter and shows no cells.
        val hostActivity: FragmentActivity? = activity
        val adapter: ItemAdapter? = if (hostActivity != null) ItemAdapter(hostActivity, list, ItemClickLogger()) else null
        gridView?.adapter = adapter
        nextButton?.setOnClickListener {
            onNextClick(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(AuthLayouts.fragmentAuthStart, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(AuthIds.backButton)
        gridView = view.findViewById(AuthIds.gridView)
        nextButton = view.findViewById(AuthIds.startButton)
        initView()
    }

    /**
     * CommonAdapter inflates itemAuthGrid for each cell and calls convert to bind it; the listener
     * is nullable, so clicks can be dropped.
     */
    class ItemAdapter(activity: Activity, mData: List<GirdViewItem>, private var listener: ItemClickListener?)
        : CommonAdapter<GirdViewItem>(activity, AuthLayouts.itemAuthGrid, mData) {

        interface ItemClickListener {

            fun onItemSelected(item: GirdViewItem)
        }

        /**
         * This is the context used to resolve each item's drawable resource in convert.
         */
        var activity: Activity = activity

        var items: List<GirdViewItem> = mData

        private fun onItemViewClick(item: GirdViewItem, view: View) {
            listener?.onItemSelected(item)
        }

        /**
         * A null item returns early and leaves the cell unbound; otherwise a new click listener is
         * set on every call, so a reused cell always reports its current item.
         */
        override fun convert(holder: ViewHolder?, item: GirdViewItem?, position: Int) {
            Logger.logWithTag("AuthActivity", "GridViewAdapter,onUpdate,item=$item,position=$position")
            if (item == null) return
            val itemView = holder?.getView(AuthIds.itemLayout)
            // These are nullable casts: a missing view yields null, but a view of another type
            // throws ClassCastException.
            val iconView = holder?.getView(AuthIds.itemIcon) as ImageView?
            val titleView = holder?.getView(AuthIds.itemName) as TextView?
            itemView?.setOnClickListener {
                onItemViewClick(item, it)
            }
            // item.icon is a drawable resource id, resolved through the activity.
            iconView?.setImageDrawable(ContextCompat.getDrawable(activity, item.icon))
            titleView?.text = item.name
        }
    }

    // Grid item clicks are only logged.
    class ItemClickLogger : ItemAdapter.ItemClickListener {

        override fun onItemSelected(item: GirdViewItem) {
            Logger.logWithTag("AuthActivity", "GridViewAdapter,onItemClick,item=$item")
        }
    }

    /**
     * Equality uses icon, name and index together; the toString text is what appears in the
     * adapter's log lines.
     */
    data class GirdViewItem(var icon: Int, var name: String, var index: Int) {
        override fun toString(): String = "GirdViewItem(icon=$icon, name='$name', index=$index)"
    }
}
