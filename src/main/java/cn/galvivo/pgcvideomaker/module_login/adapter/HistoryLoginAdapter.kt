/*
 * Binds each saved login account to one list row: loads its icon, shows name and phone_str, and
 * sets a login-type label from platform. Only the top row shows the "last used" badge, and the
 * badge's size is chosen on each bind from an elder-mode flag read from the key-value store.
 */
package cn.galvivo.pgcvideomaker.module_login.adapter

import android.view.View
import android.widget.TextView
import cn.galvivo.pgcvideomaker.module_login.bean.HistoryUserBean
import cn.galvivo.ui.RoundRectImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.dialog.IdRes
import app.res.ids.LayoutIds
import res.StringRes
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore

class HistoryLoginAdapter(historyUsers: MutableList<HistoryUserBean>) :
    BaseQuickAdapter<HistoryUserBean, BaseViewHolder>(LayoutIds.itemHistoryLogin, historyUsers) {

    override fun convert(holder: BaseViewHolder, item: HistoryUserBean) {
        val iconImg = holder.getView<RoundRectImageView>(IdRes.historyIcon)
        val nameTv = holder.getView<TextView>(IdRes.historyName)
        val phoneNmTv = holder.getView<TextView>(IdRes.historyPhone)
        val loginTypeTv = holder.getView<TextView>(IdRes.historyLoginType)
        val lastUsedTv = holder.getView<TextView>(IdRes.historyLastUsed)
        // 设置图标
        val position = holder.layoutPosition
        ImageLoader.loadCropped(context, item.icon, placeRes = 0, view = iconImg)
        nameTv.text = item.name
        when (item.platform) {
            "phone" -> loginTypeTv.text = context.getString(StringRes.phoneLogin)
            "weixin" -> loginTypeTv.text = context.getString(StringRes.weixinLogin)
        }
        phoneNmTv.text = item.phone_str
        // layoutPosition 0 is the first row, so the badge appears only on the top entry of the
        // list.
        if (position == 0) {
            lastUsedTv.visibility = View.VISIBLE
            // 长辈模式下使用更大的标签尺寸
            val lastUserTvLp = lastUsedTv.layoutParams
            // A missing key yields 0, so elder mode is off by default and any non-zero stored
            // value turns it on.
            val elderMode = KeyValueStore.getIntOrDefault("elder_mode", 0) != 0
            if (elderMode) {
                // Sizes are given in dp and converted to pixels: 88 by 34 dp in elder mode, 74 by
                // 25 dp otherwise.
                lastUserTvLp.width = DensityUtils.dp2px(88f)
                lastUserTvLp.height = DensityUtils.dp2px(34f)
            } else {
                lastUserTvLp.width = DensityUtils.dp2px(74f)
                lastUserTvLp.height = DensityUtils.dp2px(25f)
            }
        } else {
            // Row views are recycled, so a holder that showed the badge at position 0 must hide it
            // here.
            lastUsedTv.visibility = View.GONE
        }
    }
}
