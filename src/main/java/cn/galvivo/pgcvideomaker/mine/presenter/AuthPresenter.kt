/*
 * Sends a user's name, ID card and phone to the host auth service and reports the outcome to the
 * AuthView. The request runs on the io scheduler and delivers its callbacks on the main thread. On
 * success the server's state and message are passed through unchanged. On any error the view gets
 * false with state 0 and an empty message, so the view must tell the two cases apart by the first
 * flag.
 */
package cn.galvivo.pgcvideomaker.mine.presenter

import app.auth.ui.AuthView
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_auth.auth.HostAuthService
import cn.galvivo.pgcvideomaker.module_auth.auth.bean.HostAuthRequest
import cn.galvivo.pgcvideomaker.module_auth.contract.AuthContract
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import request.RequestManager

class AuthPresenter(view: AuthView) : AuthContract.Presenter(view) {

    private val tag = "AuthPresenter"

    /**
     * 上传用户个人资料
     */
    override fun submitAuth(name: String?, idCard: String?, phone: String?) {
        val hostAuthRequest = HostAuthRequest(name, idCard, phone)
        val single =
            RequestManager.create(HostAuthService::class.java).bindIdCard(hostAuthRequest)
        // The safe calls mean that if bindIdCard yields null, nothing is sent and the view is
        // never called back.
        single?.subscribeOn(Schedulers.io())
            //回调在主线程
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
                SingleObserver<BaseResponse<HostAuthRequest>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(res: BaseResponse<HostAuthRequest>) {
                    // True here only means the call completed; res.state still carries the
                    // server's own status, which the view has to check.
                    view.auth(true, res.state, res.msg)
                }

                override fun onError(e: Throwable) {
                    view.auth(false, 0, "")
                }

            })
    }


}
