/*
 * Shows a list of groups in a RecyclerView, with each row binding a group's name, member count and
 * logo. setGroups replaces the backing list's contents and redraws every row, while addGroups
 * appends and announces only the inserted range. A tap on a row's content layout reads the group
 * at the holder's current adapter position and passes its id to the listener registered through
 * setOnItemClickListener.
 */
package cn.galvivo.module_chat.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import callback.UnitCallback
import cn.galvivo.module_chat.bean.GroupData
import cn.galvivo.module_chat.util.inflaterFrom
import res.DrawableRes
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import app.util.ImageLoader

/**
 * 群组列表适配器
 */
class GroupListAdapter(private val context: Context) :
    RecyclerView.Adapter<GroupListAdapter.ViewHolder>() {

    /**
     * Backing list shared by the click handler and binding. It starts empty and is only cleared
     * and refilled in this class, never reassigned, so the !! dereferences depend on that.
     */
    private var groups: MutableList<GroupData?>? = ArrayList()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentLayout: ConstraintLayout = view.findViewById(IdRes.cl_content)
        val icon: ImageView = view.findViewById(IdRes.civ_icon)
        val nameText: TextView = view.findViewById(IdRes.tv_group_name)
        val numberText: TextView = view.findViewById(IdRes.tv_group_number)

        init {
            contentLayout.setOnClickListener {
                // adapterPosition is read when the click happens, so the id comes from the row's
                // position at that moment. A null entry passes a null id to the listener.
                itemClickListener?.invoke(groups!![adapterPosition]?.id)
            }
        }
    }

    var itemClickListener: UnitCallback<Int?, Unit>? = null
        private set

    fun setOnItemClickListener(call: UnitCallback<Int?, Unit>) {
        itemClickListener = call
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            parent.inflaterFrom().inflate(LayoutRes.item_group_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = groups?.size ?: 0

    @SuppressLint("NotifyDataSetChanged")
    fun setGroups(list: List<GroupData>?) {
        // The caller's list is copied into the existing one rather than kept, so later changes to
        // the caller's list do not reach the adapter. A null list just empties the rows.
        groups?.clear()
        list?.let { groups?.addAll(it) }
        notifyDataSetChanged()
    }

    fun addGroups(list: List<GroupData>?) {
        if (list.isNullOrEmpty()) return
        val groupList = groups
        if (groupList.isNullOrEmpty()) return
        // start is taken before addAll, so it is the index of the first new row. For example, 20
        // existing and 10 new groups notify rows 20 through 29.
        val start = groupList.size
        val count = list.size
        groupList.addAll(list)
        notifyItemRangeInserted(start, count)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameText.text = groups!![position]?.name ?: ""
        // The count is followed by 人. A missing member_count shows only 人.
        holder.numberText.text = "${groups!![position]?.member_count ?: ""}人"
        // The 8 is passed through to ImageLoader's transform. A missing logo_url is passed as an
        // empty string alongside the group placeholder drawable.
        ImageLoader.loadWithTransform(
            context,
            groups!![position]?.logo_url ?: "",
            DrawableRes.group_logo_placeholder,
            8,
            holder.icon
        )
    }
}
