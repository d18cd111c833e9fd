package cn.galvivo.pgcvideomaker.module_share

import cn.galvivo.pgcvideomaker.module_share.bean.CommonShareBean
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject
import app.base.view.LifecycleView

interface CommonShareView: LifecycleView<CommonShareContract.Presenter> {
    /**
     * channel repeats the value passed to commonShare; state 0 with null data means the request
     * itself failed.
     */
    fun responseCommonShare(state: Int, msg: String?, channel: Int, data: ShareObject?)

    fun responseCommonShareList(state: Int, msg: String?, data: CommonShareBean?)
}
