/*
 * Declares the presenter operations for phone-number login: requesting a verification code for a
 * phone and act, then logging in either by that code or by password.
 */
package cn.galvivo.pgcvideomaker.module_login.contract

import cn.galvivo.basics.mvp.BasePresenter
import app.login.view.PhoneNumberLoginView

class PhoneNumberLoginContract {
    abstract class Presenter(view: PhoneNumberLoginView) : BasePresenter<PhoneNumberLoginView>(view) {
        abstract fun verifyMobile(phone:String, act:String)
        abstract fun loginByCode(phone: String?, code: String?, act: String?)
        abstract fun loginByPassword(phone: String?, password: String?, act: String?)
    }
}
