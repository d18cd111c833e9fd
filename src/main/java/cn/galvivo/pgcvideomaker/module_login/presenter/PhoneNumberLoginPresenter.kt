/*
 * Sends three phone-based login requests through LoginApi and hands each result back to the view:
 * a code-for-token exchange, a verification-code request, and a phone-plus-token login. Each call
 * builds its request body, runs the request on the IO scheduler, switches to the main thread for
 * the view callback, and binds the subscription to scopeProvider through AutoDispose so it is
 * disposed when that scope ends. No error reaches the view as an exception; each error path
 * reports a fixed failure result instead.
 */
package cn.galvivo.pgcvideomaker.module_login.presenter

import request.RequestManager
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneLoginBody
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBody
import cn.galvivo.pgcvideomaker.module_login.bean.VerifyBody
import cn.galvivo.pgcvideomaker.module_login.contract.PhoneNumberLoginContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import login.LoginApi
import app.login.view.PhoneNumberLoginView
import com.uber.autodispose.AutoDispose
import app.util.StringUtils

class PhoneNumberLoginPresenter(view: PhoneNumberLoginView): PhoneNumberLoginContract.Presenter(view) {
    private val logTag = "PhoneNumberLoginPresent"

    /**
     * Packs phone, code and act into a VerifyBody and posts it to requestPhoneToken; any of them
     * may be null and is passed on as is.
     */
    override fun loginByCode(phone: String?, code: String?, act: String?) {
        val loginBody = VerifyBody()
        loginBody.phone = phone
        loginBody.code = code
        loginBody.act = act
        RequestManager.create(LoginApi::class.java)
                .requestPhoneToken(loginBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    view.responseToken(it.state, it.msg, it.data)
                }, {
                    // On any error the view gets state 0 with a fixed retry message and no data,
                    // so it cannot tell a request failure from a server reply whose state is 0.
                    view.responseToken(0, "请求失败，请重试",null)
                })
    }

    /**
     * Posts phone, act and type as a PhoneVerifyCodeBody to requestPhoneVerifyCode.
     */
    override fun loginByPassword(phone: String?, act: String?, type: String?) {
        val bean = PhoneVerifyCodeBody()
        bean.phone = phone
        bean.act = act
        bean.type = type

        RequestManager.create(LoginApi::class.java)
                .requestPhoneVerifyCode(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // The first flag is true whenever a response arrives, whatever its state, and
                    // a null msg is turned into an empty string.
                    view.responseVerifyCode(true,it.state, it.msg ?: "", it.data)
                }, {
                    // Only the error path passes false, together with state 0, empty text and no
                    // data.
                    view.responseVerifyCode(false,0, "", null)
                })
    }

    override fun verifyMobile(phone: String, token: String) {
        RequestManager.create(LoginApi::class.java)
                .phoneLogin(PhoneLoginBody(phone, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // Only state 200 counts as success; for any other state the server msg is
                    // forwarded only when StringUtils reports it non-empty, otherwise the shorter
                    // call without a message is used.
                    if (it.state == 200) {
                        view.responsePhoneLogin(true,it.data)
                    } else {
                        if(StringUtils.isNotEmpty(it.msg)){
                            view.responsePhoneLogin(false,null,it.msg)
                        }else{
                            view.responsePhoneLogin(false, null)
                        }
                    }
                }, {
                    // A request error takes the same path as a failed login with no message.
                    view.responsePhoneLogin(false, null)
                })
    }

}
