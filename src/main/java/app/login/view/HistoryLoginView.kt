/*
 * Callback through which the login-history presenter returns its result: an error code and message
 * alongside the optional history payload.
 */
package app.login.view

import app.base.view.LifecycleView
import cn.galvivo.pgcvideomaker.module_login.bean.LoginHistoryBean
import cn.galvivo.pgcvideomaker.module_login.contract.HistoryLoginContract

interface HistoryLoginView : LifecycleView<HistoryLoginContract.Presenter> {
    /**
     * data is null on error.
     */
    fun responseLoginHistory(errorCode: Int, msg: String?, data: LoginHistoryBean?)

}
