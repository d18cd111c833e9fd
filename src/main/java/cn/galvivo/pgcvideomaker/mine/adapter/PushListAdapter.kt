/*
 * Shows a push-notification settings list in which type 1 rows are group headers and type 2 rows
 * are on/off toggles, and sends each toggle change to the server right away. Both view types are
 * registered in init, and each PushBean's item type picks its layout. A toggle change builds a
 * PushSet holding one message with value 1 or 0. It submits it on the io scheduler, and
 * PushSettingObserver gets the result on the main thread.
 */
package cn.galvivo.pgcvideomaker.mine.adapter

import api.ApiClient
import cn.galvivo.pgcvideomaker.CommunityApi
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.PushBean
import cn.galvivo.pgcvideomaker.bean.PushSet
import cn.galvivo.pgcvideomaker.upgrade.ui.CheckBoxView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PushListAdapter() : BaseMultiItemQuickAdapter<PushBean, BaseViewHolder>() {

    override fun convert(holder: BaseViewHolder, item: PushBean) {
        // The type is read from the item's position in the current data, so it matches the layout
        // that was inflated for this row.
        var itemType = getItemViewType(getItemPosition(item))
        when (itemType) {
            1 -> {
                holder.setText(R.id.item_push_list_title_for_header, item.name)
            }
            2 -> {
                holder.setText(R.id.item_push_list_name, item.title)
                val checkBoxView = holder.getView<CheckBoxView>(com.mobile.auth.R.id.checkbox)
                checkBoxView.let { checkbox ->
                    checkbox.setOnCheckedChangeListener { v, isChecked ->
                        savePushSetting(item, isChecked)
                        // The view's state is set to the new value after the request has been
                        // started, and it does not wait for the server's reply.
                        v.setChecked(isChecked)
                    }
                    // The saved state is applied after the next layout pass rather than at bind
                    // time; the listener then removes itself.
                    checkbox.viewTreeObserver.addOnGlobalLayoutListener(CheckedStateListener(checkbox, item))
                }


            }
        }
    }

    fun savePushSetting(bean:PushBean, b:Boolean){
        var pushSet  = PushSet()
        // Only the toggled setting goes in the request, with 1 for on and 0 for off.
        if(b){
            pushSet.items.add(PushSet.PushMessage(bean.key,1,bean.title,bean.group))
        }else{
            pushSet.items.add(PushSet.PushMessage(bean.key,0,bean.title,bean.group))
        }
        ApiClient.ApiServiceFactory.create(CommunityApi::class.java)
            .updatePushSetting(pushSet)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PushSettingObserver())
    }

    init {
        addItemType(1, R.layout.item_push_list_header)
        addItemType(2, R.layout.item_push_list)
    }
}
