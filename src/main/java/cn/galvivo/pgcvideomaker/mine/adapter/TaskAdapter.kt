/*
 * Binds task rows with a name, a description and a status label, and styles the label according to
 * the status text. The status string is the only input to the label's look, so two items with the
 * same status always look the same.
 */
package cn.galvivo.pgcvideomaker.mine.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.mine.bean.MineTaskBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TaskAdapter protected constructor() : BaseQuickAdapter<MineTaskBean, BaseViewHolder>(0) {

    override fun convert(holder: BaseViewHolder, item: MineTaskBean) {

        holder.setText(R.id.tv_item_mine_task_head, item.name)
        holder.setText(R.id.tv_item_mine_task_desc, item.info)
        updateStatusStyle(holder.getView(R.id.tv_item_mine_task_status), item.status)
        holder.getView<View>(R.id.tv_item_mine_task_status).setOnClickListener { v ->
            // Reads the position, then always fails: no click handling is wired up.
            holder.position
            throw NullPointerException()
        }

    }

    /**
     * Any status containing "领取" gets white text on the filled red drawable, and every other
     * status gets red text on the red-edged transparent drawable. The safe calls make a null view
     * a no-op.
     */
    fun updateStatusStyle(vw: TextView?, status: String) {
        vw?.text = status
        if (status.contains("领取")) {
            vw?.setTextColor(Color.parseColor("#FFFFFF"))

            vw?.background =
                ResourcesCompat.getDrawable(context.resources, R.drawable.btn_red_white_radius_small, null)
        } else {
            vw?.setTextColor(Color.parseColor("#DB161D"))
            vw?.background =
                ResourcesCompat.getDrawable(context.resources, R.drawable.btn_red_edge_transparent, null)
        }
    }
}
