/*
 * Presenter for the account-binding screens: each override builds a request body from its
 * arguments and sends it through an API object made by RequestManager. The call runs on the IO
 * scheduler and the result is delivered on the Android main thread. Every subscription is bound to
 * scopeProvider through AutoDispose, so no callback reaches the view after that scope ends.
 * Results return only through BindView callbacks, and the presenter keeps no request state between
 * calls. Failures are reported differently per method: some send a false flag with state 0, some
 * call onError, and some forward any response state without checking it.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.presenter

import request.RequestManager

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.BindWXResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.MergeUserData
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneLoginBody
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBody
import cn.galvivo.pgcvideomaker.module_login.bean.VerifyBody

import com.uber.autodispose.AutoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import login.LoginApi

import app.bind.api.BindApi

import app.bind.ui.BindView

import app.util.StringUtils
import util.ToastUtils2
import app.util.Logger

import unnamed.BindBodyData
import unnamed.BindList
import unnamed.CheckPhoneBody
import unnamed.CheckPhoneUsable
import unnamed.CheckWeixinUsable
import unnamed.CheckWeixinUsableBean
import unnamed.MergeUserBody
import unnamed.VerifyBean

class BindPresenter(view: BindView) : BindContract.Presenter(view) {

    @JvmField
    val tag = "BindPresenter"

    /**
     * The whole response is passed to view.checkWeixinUsable with the flag true, whatever its
     * state, so the view must check the state itself.
     */
    override fun submitBind(
        state: String?,
        unionId: String?,
        openId: String?,
        platform: String,
        place: String
    ) {
        // Arguments are positional in the constructor's order (openId before state), which differs
        // from this method's parameter order.
        val checkWeixinUsable = CheckWeixinUsable(openId, state, unionId, platform, place)
        RequestManager.create(BindApi::class.java)
                .checkWeixinUsable(checkWeixinUsable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<CheckWeixinUsableBean>>(scopeProvider))
                ?.subscribe({ response -> view.checkWeixinUsable(true, response.state, response.data, response.msg) }, { e -> if (StringUtils.isNotEmpty(e.message.toString())) view.onError(e.message.toString()) })
    }

    /**
     * Fetches the current binding list; the view gets it with the flag true and the server state.
     */
    override fun resetState() {
        RequestManager.create(BindApi::class.java)
                .getBindingInfo()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<BindList>>(scopeProvider))
                ?.subscribe({ response -> view.bindList(true, response?.state!!, response?.data) }, { e ->
                    ToastUtils2.showShort(e?.message)
                    // After a toast, the view gets false, 0 and null, so it can clear or reset its
                    // list even though no data arrived.
                    view.bindList(false, 0, null)
                })
    }

    /**
     * Checks whether the phone and code can be used for binding; the server decides, and only
     * state 200 counts as success.
     */
    override fun requestCode(phone: String, code: String) {

        val checkPhoneBody = CheckPhoneBody()
        checkPhoneBody.phone = phone
        checkPhoneBody.code = code

        RequestManager.create(BindApi::class.java)
                .checkPhoneUsable(checkPhoneBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<CheckPhoneUsable>>(scopeProvider))
                ?.subscribe({ response ->
                    if (response!!.state == 200) {
                        // For example, state 200 with data D calls checkPhoneUsable(true, 200, D);
                        // a state such as 400 shows the server's msg through onError instead.
                        view.checkPhoneUsable(true, response.state, response.data)
                    } else {
                        view.onError(response.msg.toString())
                    }
                }
                        , { e -> if (StringUtils.isNotEmpty(e.message.toString())) view.onError(e.message.toString()) })
    }

    /**
     * Asks the server to send a verification code; act and type are passed through unchanged.
     */
    override fun verifyCode(phone: String, act: String, type: String) {
        val phoneVerifyBody = PhoneVerifyCodeBody()
        phoneVerifyBody.phone = phone
        phoneVerifyBody.act = act
        phoneVerifyBody.type = type

        // Any error drops the throwable and reports false, 0 and null, the same shape a view would
        // see for a missing result.
        RequestManager.create(BindApi::class.java)
                .requestPhoneVerifyCode(phoneVerifyBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<BaseResponse<PhoneVerifyCodeBean>>(scopeProvider))
                .subscribe({ response -> view.responseVerifyCode(true, response.state, response.data) }, { view.responseVerifyCode(false, 0, null) })
    }

    /**
     * Submits the phone with its code; the response goes to the view whatever its state, and every
     * error goes to onError without the empty-message check.
     */
    override fun verifyOldPhone(phone: String, code: String, act: String) {
        val verifyOldPhoneBody = VerifyBody()
        verifyOldPhoneBody.phone = phone
        verifyOldPhoneBody.code = code
        verifyOldPhoneBody.act = act

        RequestManager.create(BindApi::class.java)
                .verifyPhone(verifyOldPhoneBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<VerifyBean>>(scopeProvider))
                ?.subscribe({ response -> view.responseVerifyCodeTrue(true, response!!.state, response.data, response.msg) }, { e -> view.onError(e.message.toString()) })
    }

    /**
     * Sends the binding request through bindWeixin; BindBodyData takes its values in the same
     * order as this method's parameters.
     */
    override fun updatePhone(state: String?, unionId: String?, platform: String, place: String, act: String, code: String?, phone: String?) {
        val bindWXBody = BindBodyData(state, unionId, platform, place, act, code, phone)
        RequestManager.create(BindApi::class.java)
                .bindWeixin(bindWXBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<BindWXResponse>>(scopeProvider))
                ?.subscribe({ response -> view.bindPhone(true, response.state, response.data, response.msg) }, { e -> if (StringUtils.isNotEmpty(e.message.toString())) view.onError(e.message.toString()) })
    }

    /**
     * Calls switchBindUser with the phone and code; the state is logged under a fixed tag before
     * the view gets it.
     */
    override fun checkPhoneExists(phone: String, code: String) {
        val mergeUserBody = MergeUserBody()
        mergeUserBody.phone = phone
        mergeUserBody.code = code

        RequestManager.create(BindApi::class.java)
                .switchBindUser(mergeUserBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable<BaseResponse<MergeUserData>>(scopeProvider))
                ?.subscribe({ response ->
                    Logger.logWithTag("postSwitchBindUser", response!!.state.toString())
                    view.mergeUser(true, response.state, response.data)
                }, { e -> if (StringUtils.isNotEmpty(e.message.toString())) view.onError(e.message.toString()) })
    }

    /**
     * Logs in through LoginApi.phoneLogin with the phone and token, not through BindApi.
     */
    override fun loadPhoneStatus(phone: String, token: String) {
        val phoneLoginBody = PhoneLoginBody(phone, token)

        RequestManager.create(LoginApi::class.java)
                .phoneLogin(phoneLoginBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<BaseResponse<AuthConnectBean>>(scopeProvider))
                .subscribe({
                    // State 200 forwards the data with true; any other state sends the server msg
                    // with false and null data.
                    if (it.state == 200) {
                        view.updateUserInfo(it.msg, true, it.data)
                    } else {
                        view.updateUserInfo(it.msg, false, null)
                    }
                },
                        {
                            // Transport failures send a fixed network-error message, not the
                            // throwable's message.
                            view.updateUserInfo("网络异常", false, null)
                        })

    }

}
