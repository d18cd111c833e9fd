/*
 * Fetches the login history through LoginApi on the io scheduler and reports it to
 * HistoryLoginView on the main thread, bound to scopeProvider's lifetime.
 */
package cn.galvivo.pgcvideomaker.module_login.presenter

import login.LoginApi
import cn.galvivo.pgcvideomaker.module_login.contract.HistoryLoginContract
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import request.RequestManager
import app.login.view.HistoryLoginView

class HistoryLoginPresenter(view: HistoryLoginView) : HistoryLoginContract.Presenter(view) {

    private val logTag = "HistoryLoginPresenter"

    override fun loadLoginHistory() {
        RequestManager.create(LoginApi::class.java).loginHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                view.responseLoginHistory(it.state, it.msg, it.data)
            }, {
                // A failed request reaches the view as state 0, a fixed message and null data,
                // through the same callback a reply uses.
                view.responseLoginHistory(0, "请求失败", null)
            })
    }
}
