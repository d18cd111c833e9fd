/*
 * Binds each Member to a row showing a cropped avatar, with a placeholder, and the member's name.
 */
package cn.galvivo.message.adapter

import android.widget.ImageView
import android.widget.TextView
import app.util.ImageLoader
import app.res.ids.LayoutIds
import cn.galvivo.message.MessageIds
import cn.galvivo.message.ResourceIds
import cn.galvivo.message.bean.Member
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GroupMemberAdapter :
        BaseQuickAdapter<Member, BaseViewHolder>(LayoutIds.itemGroupMember) {

    override fun convert(helper: BaseViewHolder, item: Member) {
        val iconView = helper.getView<ImageView>(MessageIds.ivIcon)
        val nameView = helper.getView<TextView>(MessageIds.tvMemberName)
        ImageLoader.loadCropped(context,item.icon_url, ResourceIds.avatarPlaceholder, iconView)
        // The name is assigned as is, and both views are rewritten on each bind, so a recycled row
        // shows nothing left from another member.
        nameView.text = item.name
    }
}
