/*
 * Sends this flow's two requests through LoginApi and hands each outcome to LoginContractView.
 * Each call builds a request body, runs the network call on the io scheduler and delivers the
 * result on the main thread. AutoDispose binds it to scopeProvider, so callbacks stop once that
 * scope ends. A failure is reported as state 0 with a fixed message and null data, so the view
 * handles errors through the same callback as server replies.
 */
package cn.galvivo.pgcvideomaker.module_login.presenter

import login.LoginApi
import cn.galvivo.pgcvideomaker.module_login.bean.MobileVerifyBody
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneLoginBody
import cn.galvivo.pgcvideomaker.module_login.contract.AliComLoginContract
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.Logger
import request.RequestManager
import app.login.view.LoginContractView

class AliComLoginPresenter(view: LoginContractView) : AliComLoginContract.Presenter(view) {

    private val logTag = "AliComLoginPresenter"

    override fun requestMobileVerify(accessCode: String, osType: String) {
        val body = MobileVerifyBody(accessCode, osType)
        RequestManager.create(LoginApi::class.java).mobileVerify(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                Logger.logWithTag(logTag, "postMobileVerify success,it = $it")
                view.responseMobileVerify(it.state, it.msg, it.data)
            }, {
                Logger.logWithTag(logTag, "postMobileVerify error,it = $it")
                view.responseMobileVerify(0, "请求失败", null)
            })
    }

    /**
     * Unlike requestMobileVerify, neither outcome of this request is logged.
     */
    override fun requestPhoneLogin(phone: String, token: String) {
        val body = PhoneLoginBody(phone, token)
        RequestManager.create(LoginApi::class.java).phoneLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                view.responsePhoneLogin(it.state, it.msg, it.data)
            }, {
                view.responsePhoneLogin(0, "请求失败", null)
            })
    }
}
