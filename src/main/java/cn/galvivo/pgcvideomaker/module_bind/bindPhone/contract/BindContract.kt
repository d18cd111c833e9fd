/*
 * Declares the presenter contract for phone binding, built on BasePresenter with a BindView.
 * Implementations must provide verification-code requests and checks, binding submission,
 * old-phone verification and phone replacement, existence and status lookups, and a state reset.
 * Most phone numbers travel with a country code, and nullable parameters accept absent values.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract

import app.bind.ui.BindView
import cn.galvivo.basics.mvp.BasePresenter

interface BindContract {

    abstract class Presenter(view: BindView) : BasePresenter<BindView>(view) {

        abstract fun submitBind(phone: String?, code: String?, token: String?, account: String, type: String)

        abstract fun resetState()

        abstract fun requestCode(phone: String, countryCode: String)

        abstract fun verifyCode(phone: String, countryCode: String, code: String)

        abstract fun verifyOldPhone(phone: String, countryCode: String, code: String)

        abstract fun updatePhone(oldPhone: String?, oldCountryCode: String?, verifyCode: String, newPhone: String, newCountryCode: String, newVerifyCode: String?, token: String?)

        abstract fun checkPhoneExists(phone:String,code: String)

        abstract fun loadPhoneStatus(phone:String,code: String)
    }
}
