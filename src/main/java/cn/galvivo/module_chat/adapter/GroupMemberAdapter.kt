/*
 * Lists group members for picking, either one at a time or as a multi-selection capped at 10, with
 * any preselected members counting toward the cap. Each member's select flag drives its check
 * icon, and selectedList holds the flagged members in tap order. In single mode a tap reports a
 * one-item list to selectionListener. In multi mode a tap toggles the flag, updates selectedList,
 * redraws all rows and reports the whole selectedList. selectCallback is called only when a member
 * is deselected.
 */
package cn.galvivo.module_chat.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import callback.UnitCallback
import cn.galvivo.module_chat.bean.Member
import cn.galvivo.module_chat.util.inflaterFrom
import res.DrawableRes
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import app.util.ImageLoader
import util.ToastUtils2

/**
 * 群成员列表
 */
class GroupMemberAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Assigning a list redraws every row and leaves selectedList untouched.
     */
    var memberList: List<Member>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val selectedList = mutableListOf<Member>()

    /**
     * Only its size is read here, to count toward the 10-member cap in the click handler.
     */
    var preselectedList: List<Member>? = null

    /**
     * Decides both whether check icons are visible and whether a tap toggles or reports a single
     * member. Changing it does not redraw the rows by itself.
     */
    var multiSelect = false

    var selectionListener: UnitCallback<List<Member>, Unit>? = null
        private set

    fun setOnSelectionListener(callBack: UnitCallback<List<Member>, Unit>) {
        selectionListener = callBack
    }

    override fun getItemCount(): Int {
        return memberList?.size ?: 0;
    }

    /**
     * Empties selectedList without resetting the members' select flags or notifying the view, so
     * rows keep their checked look until those flags change.
     */
    fun clearSelected() {
        selectedList.clear()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val member = memberList!![position] ?: return;
        val contentHolder = holder as ContentHolder
        // A member of type 1 gets the fixed system avatar. Other members load icon_url cropped,
        // with the default avatar as placeholder.
        if (member.type == 1) {
            contentHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.system_avatar))
        } else {
            ImageLoader.loadCropped(context, member.icon_url, DrawableRes.default_avatar, contentHolder.avatar)
        }
        // The check icon shows only in multi-select mode, and its selected state mirrors
        // member.select.
        if (multiSelect) {
            contentHolder.checkIcon.visibility = View.VISIBLE
        } else {
            contentHolder.checkIcon.visibility = View.GONE
        }
        contentHolder.checkIcon.isSelected = member.select
        contentHolder.nameText.text = member.name ?: ""
        contentHolder.checkIcon.isSelected = member.select
    }

    interface SelectCallback{
        fun onMemberSelected(member: Member)
    }
    var selectCallback:SelectCallback?=null
        private set

    fun setOnSelectCallback(callBack: SelectCallback) {
        selectCallback = callBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = parent.inflaterFrom().inflate(LayoutRes.item_group_member, parent, false)
        return ContentHolder(inflate);
    }

    inner class ContentHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val checkIcon = rootView.findViewById<ImageView>(IdRes.iv_check)
        val avatar = rootView.findViewById<ImageView>(IdRes.civ_avatar)
        val nameText = rootView.findViewById<TextView>(IdRes.tv_member_name)
        val itemLayout = rootView.findViewById<ConstraintLayout>(IdRes.cl_item)

        init {
            itemLayout.setOnClickListener {
                // The cap of 10 counts preselected members too. Example: with 3 preselected and 7
                // picked, further selections are refused.
                val deselecting = multiSelect && memberList!![adapterPosition].select
                if (preselectedList.isNullOrEmpty()) {
                    // The cap is checked before the select or deselect branch, but a tap that
                    // would deselect is still allowed at the limit.
                    if (selectedList.size >= 10 && !deselecting) {
                        ToastUtils2.showShort("最多可以选择10人")
                        return@setOnClickListener
                    }
                } else if (selectedList.size + (preselectedList?.size ?: 0) >= 10 && !deselecting) {
                    ToastUtils2.showShort("最多可以选择10人")
                    return@setOnClickListener
                }
                if (multiSelect) {
                    if (memberList!![adapterPosition].select) {
                        memberList!![adapterPosition].select = false
                        // remove drops the first element of selectedList equal to this member.
                        selectedList.remove(memberList!![adapterPosition])
                        selectCallback?.onMemberSelected(memberList!![adapterPosition])
                    } else {
                        memberList!![adapterPosition].select = true
                        selectedList.add(memberList!![adapterPosition])
                    }
                    // The whole list is redrawn so the tapped row's check icon picks up the new
                    // flag. The listener then receives the live selectedList, not a copy.
                    notifyDataSetChanged()
                    selectionListener?.invoke(selectedList)
                } else {
                    // Single mode wraps the tapped member in a fresh list and touches neither its
                    // select flag nor selectedList.
                    val list = mutableListOf<Member>()
                    list.add(memberList!![adapterPosition])
                    selectionListener?.invoke(list)
                }

            }
        }
    }
}
