/*
 * View contract that receives the authentication outcome, an error code and an optional message.
 */
package app.auth.ui

import cn.galvivo.pgcvideomaker.module_auth.contract.AuthContract
import app.base.view.LifecycleView

interface AuthView : LifecycleView<AuthContract.Presenter> {
    fun auth(success: Boolean, errorCode: Int, msg: String?)

}
