/*
 * Declares this flow's presenter operations: verifying a mobile access code with an OS type, and
 * logging in with a phone and token, reporting to LoginContractView.
 */
package cn.galvivo.pgcvideomaker.module_login.contract

import cn.galvivo.basics.mvp.BasePresenter
import app.login.view.LoginContractView

class AliComLoginContract {
    abstract class Presenter(view: LoginContractView) : BasePresenter<LoginContractView>(view) {
        abstract fun requestMobileVerify(accessCode: String, osType: String)
        abstract fun requestPhoneLogin(phone: String, token: String)
    }
}
