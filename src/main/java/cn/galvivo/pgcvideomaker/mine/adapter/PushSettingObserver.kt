/*
 * Receives the result of a push-setting update: success is only logged, and errors and the
 * subscription handle are ignored.
 */
package cn.galvivo.pgcvideomaker.mine.adapter

import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import app.util.Logger

class PushSettingObserver : SingleObserver<BaseResponse<Any>> {
    override fun onSuccess(t: BaseResponse<Any>) {
        Logger.logWithTag("pushSetting","onSuccess")
    }

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: Disposable) {
    }
}
