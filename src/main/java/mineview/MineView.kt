/*
 * onInfoLoaded gets the page and whether it was a refresh, with a bean that may be null; failures
 * arrive through onError as a message.
 */
package mineview

import app.base.view.LifecycleView
import cn.galvivo.pgcvideomaker.mine.bean.MineInfoBean
import cn.galvivo.pgcvideomaker.mine.contract.MineContract

/** The mine tab as its presenter sees it. */
interface MineView : LifecycleView<MineContract.Presenter> {
    fun onInfoLoaded(isRefresh: Boolean, page: Int, bean: MineInfoBean?)

    fun onError(msg: String)
}
