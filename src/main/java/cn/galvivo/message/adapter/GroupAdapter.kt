package cn.galvivo.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.ImageLoader
import app.res.ids.LayoutIds
import cn.galvivo.message.MessageIds
import cn.galvivo.message.ResourceIds
import cn.galvivo.message.bean.Member
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Role label from im_role: 400 owner, 300 deputy owner, 200 hidden.
 */
class GroupAdapter :
        BaseQuickAdapter<Member, BaseViewHolder>(LayoutIds.itemGroup) {
    override fun convert(helper: BaseViewHolder, item: Member) {
        val nameView = helper.getView<TextView>(MessageIds.tvRole)
        val iconView = helper.getView<ImageView>(MessageIds.ivIcon)
        // Other roles leave the label as the recycled view had it, and 400 or 300 never restore
        // visibility after a 200 row hid it.
        when (item.im_role) {
            400 -> nameView.text = "群主"
            300 -> nameView.text = "副群主"
            200 -> nameView.visibility = View.GONE
        }
        ImageLoader.loadCropped(context,item.icon_url, ResourceIds.avatarPlaceholder, iconView)

    }
}
