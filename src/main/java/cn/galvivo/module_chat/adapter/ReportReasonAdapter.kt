/*
 * Shows a list of report reasons where only one can be chosen, marking it with a check icon. A tap
 * clears `isSelect` on every item, sets it on the tapped one, redraws the whole list, and then
 * calls `callBack`.
 */
package cn.galvivo.module_chat.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.ReportItemBean
import cn.galvivo.module_chat.util.inflaterFrom

class ReportReasonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws every row. The selection flags live on the beans themselves, so
     * they carry over to whoever holds the list.
     */
    var items: List<ReportItemBean?>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Takes no arguments, so the caller has to scan `items` for the entry whose `isSelect` is
     * true.
     */
    var callBack: (() -> Unit)? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflaterFrom().inflate(R.layout.item_report_reason, parent, false)
        return ContentHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ContentHolder
        vh.reasonText.text = items!!.get(position)?.text ?: ""
        // The check icon is shown only when `isSelect` is exactly true. A null bean gives empty
        // text and no check.
        vh.checkIcon.visibility = if (items!!.get(position)?.isSelect == true) View.VISIBLE else View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: ConstraintLayout = view.findViewById(R.id.item_container)
        val checkIcon: ImageView = view.findViewById(R.id.item_icon)
        val reasonText: TextView = view.findViewById(R.id.reasonText)

        init {
            // single choice: clear every selection, then select the clicked reason
            itemView.setOnClickListener { v ->
                for (item in items!!) {
                    item?.isSelect = false
                }
                // Sets the flag on the row's current adapter position, after which the full
                // refresh redraws every check icon from the flags.
                items!!.get(adapterPosition)?.isSelect = true
                notifyDataSetChanged()
                callBack?.invoke()
            }
        }
    }
}
