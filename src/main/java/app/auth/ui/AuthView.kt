package app.auth.ui

import cn.galvivo.pgcvideomaker.module_auth.contract.AuthContract
import mvp.BaseView

interface AuthView : BaseView<AuthContract.Presenter> {
    fun auth(success: Boolean, errorCode: Int, msg: String?)

}
