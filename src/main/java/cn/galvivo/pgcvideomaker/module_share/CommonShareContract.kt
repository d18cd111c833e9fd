/*
 * Defines the share presenter's two requests against CommonShareView; a groupId left at its
 * default of 0 means no group target.
 */
package cn.galvivo.pgcvideomaker.module_share

import cn.galvivo.basics.mvp.BasePresenter

interface CommonShareContract {
    abstract class Presenter(view: CommonShareView) : BasePresenter<CommonShareView>(view) {
        /**
         * 通用分享
         */
        abstract fun commonShare(id: String, kind: String, channel: Int, place: String, userId: Int, groupId: Int = 0)

        abstract fun getCommonShareList(id: String, kind: String, place: String)
    }
}
