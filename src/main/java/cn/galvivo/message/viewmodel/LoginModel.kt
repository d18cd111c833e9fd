/*
 * Logs the Tencent IM SDK in as the app's signed-in account. loginIfNeeded compares the SDK's
 * current login user with AccountManager.userId. On a mismatch it logs the SDK out. Then, whether
 * logout succeeds or fails, it fetches a sign from GroupChatApi, bound to the activity's
 * lifecycle. It passes that sign to V2TIMManager.login and reports the outcome through the
 * listener.
 */
package cn.galvivo.message.viewmodel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import account.AccountManager
import groupchat.GroupChatApi
import api.ApiClient
import app.network.RxBinder
import app.util.Logger
import util.ToastUtils2
import cn.galvivo.message.bean.ImSignBean
import cn.galvivo.network.bean.BaseResponse
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.reactivex.functions.Consumer

class LoginModel {
    private val tag = "LoginModel"

    /**
     * When no app account is logged in, nothing runs and the listener is never called. When the
     * SDK user already equals userId, the listener gets false and no login happens.
     */
    fun loginIfNeeded(loginListener: (isSuccess: Boolean) -> Unit, context: Activity) {
        if (AccountManager.isLoggedIn) {
            val loginUser = V2TIMManager.getInstance().loginUser

            if (loginUser != null && loginUser == AccountManager.userId.toString()) {
                loginListener(false)
            } else {
                V2TIMManager.getInstance().logout(object : V2TIMCallback {
                    override fun onSuccess() {
                        fetchSignAndLogin(context, loginListener)
                    }

                    override fun onError(code: Int, desc: String?) {
                        Logger.logWithTag(tag, "logout:$code===$desc")
                        // The logout error is only logged, so login proceeds the same as after a
                        // successful logout.
                        fetchSignAndLogin(context, loginListener)
                    }
                })
            }
        }
    }

    private fun fetchSignAndLogin(activity: Activity, listener: (Boolean)-> Unit) {
        val signSingle = ApiClient.create(GroupChatApi::class.java).getImSign()
        // The activity must also be a LifecycleOwner, or this cast throws ClassCastException.
        RxBinder.bind(signSingle, activity as LifecycleOwner)
                .subscribe(Consumer<BaseResponse<ImSignBean>> { response ->
                    if (response != null){
                        // With a null response or a null sign, no login is attempted and the
                        // listener is not called.
                        if (response.data?.sign != null){
                            V2TIMManager.getInstance().login(AccountManager.userId.toString(), response.data.sign ?: "", object : V2TIMCallback {
                                override fun onSuccess() {
                                    // True is reported only after the SDK confirms login with the
                                    // fetched sign.
                                    listener(true)
                                    Logger.logWithTag(tag, "loginSuccess:${V2TIMManager.getInstance().loginUser}")
                                }

                                override fun onError(code: Int, desc: String?) {
                                    ToastUtils2.showShort(desc ?: "");
                                    listener(false)
                                    Logger.logWithTag(tag, "loginFail:$code===$desc")
                                }
                            })
                        }
                    }
                }, {

                })
    }
}
