/*
 * Fills each group member row with a role label and a cropped avatar when BaseQuickAdapter calls
 * convert; the label shows only for im_role 400 or 300.
 */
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

class GroupAdapter :
        BaseQuickAdapter<Member, BaseViewHolder>(LayoutIds.itemGroup) {
    override fun convert(helper: BaseViewHolder, item: Member) {
        val nameView = helper.getView<TextView>(MessageIds.tvRole)
        val iconView = helper.getView<ImageView>(MessageIds.ivIcon)
        // Other roles hide the label, and 400 or 300 restore visibility on a recycled view
        // that a 200 row hid.
        when (item.im_role) {
            // Each of 400 and 300 sets its own label text as well as showing it, so a recycled row
            // never keeps the other role's text.
            400 -> {
                nameView.text = "群主"
                nameView.visibility = View.VISIBLE
            }
            300 -> {
                nameView.text = "副群主"
                nameView.visibility = View.VISIBLE
            }
            200 -> nameView.visibility = View.GONE
            else -> nameView.visibility = View.GONE
        }
        // icon_url goes to the image loader with ResourceIds.avatarPlaceholder as the fallback
        // image.
        ImageLoader.loadCropped(context,item.icon_url, ResourceIds.avatarPlaceholder, iconView)

    }
}
