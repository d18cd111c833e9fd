/*
 * Binds each PermissionBean to one list row: the constructor copies the given beans into a mutable
 * list for BaseQuickAdapter, and convert writes the bean's title and content into the row's two
 * TextViews.
 */
package cn.galvivo.permission

import android.text.TextUtils
import android.widget.TextView

import cn.galvivo.permission.bean.PermissionBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonPermissionBeanAdapter(data: List<PermissionBean>) :
        BaseQuickAdapter<PermissionBean, BaseViewHolder>(PermissionResIdsB.secondLayoutId,
                data.toMutableList()) {

    public override fun convert(helper: BaseViewHolder, item: PermissionBean) {
        val tvTitle = helper.getView<TextView>(PermissionResIdsA.thirdResId)
        val tvContent = helper.getView<TextView>(PermissionResIdsA.secondResId)
        // An empty title or content, or a missing view, leaves that TextView untouched, so a
        // recycled row keeps whatever text an earlier item set.
        if (!TextUtils.isEmpty(item.title) && tvTitle != null) {
            tvTitle.text = item.title
        }
        if (!TextUtils.isEmpty(item.content) && tvContent != null) {
            tvContent.text = item.content
        }
    }
}
