/*
 * Callbacks that a share screen implements for its presenter. The three response methods receive
 * the raw server state, message and possibly null data. The others drive dialogs, the loading
 * state, the error and success views, and a downloaded picture file.
 */
package cn.galvivo.pgcvideomaker.module_share

import cn.galvivo.pgcvideomaker.module_share.bean.CommonActionBean
import cn.galvivo.pgcvideomaker.module_share.bean.CommonShareBean
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject
import app.base.view.LifecycleView
import java.io.File

interface CommonShareView: LifecycleView<CommonShareContract.Presenter> {
    fun responseCommonShare(state: Int, msg: String?, channel: Int, data: ShareObject?)

    fun responseCommonShareList(state: Int, msg: String?, data: CommonShareBean?)

    fun responseCommonAction(state: Int, msg: String?, action: String, commonActionBean: CommonActionBean?)

    fun showSuccessView(data: CommonShareResponse)

    fun showDownloadPic(file: File?)

    fun showCustomDialog(shareObject: ShareObject)

    fun showLoadingDialog(msg: String)

    fun dismissLoadingDialog()

    fun showErrorView()

    fun dismiss()
}
