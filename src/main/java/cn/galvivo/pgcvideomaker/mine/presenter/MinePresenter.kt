/*
 * Fetches the current user's profile info from FeedbackApi and hands it to the MineView. The
 * request runs on the io scheduler and is delivered on the main thread. It is bound through
 * AutoDispose to the presenter's scopeProvider, so results are dropped once that scope ends. Only
 * a 200 state reaches onInfoLoaded; other states and failures go to onError.
 */
package cn.galvivo.pgcvideomaker.mine.presenter

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.mine.bean.MineInfoBean
import cn.galvivo.pgcvideomaker.mine.contract.MineContract
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.mine.api.FeedbackApi
import mineview.MineView
import request.RequestManager
import app.util.StringUtils

class MinePresenter(view: MineView) : MineContract.Presenter(view) {

    private val tag = "MinePresenter"

    /**
     * 获取我的个人信息
     */
    override fun getMineInFo() {
        val observable =
            RequestManager.create(FeedbackApi::class.java).getMineInfo()
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
        val proxy = observable?.`as`(
            AutoDispose.autoDisposable(
                scopeProvider
            )
        )
        proxy?.subscribe(Consumer<BaseResponse<MineInfoBean>> { response ->

            if (response.state == 200) {
                // Only state 200 counts as success; data is passed to the view as received.
                view.onInfoLoaded(true, response.state, response.data)
            } else {
                // A non-200 response with an empty msg is ignored, so the view gets no callback at
                // all in that case.
                if (StringUtils.isNotEmpty(response.msg)) {
                    view.onError(response.msg.toString())
                }
            }

        }, Consumer<Throwable> {
            // Network and parsing failures discard the throwable and show a fixed message.
            view.onError("请求失败")
        })
    }
}
