/*
 * Builds share requests from the caller's ids and sends them through CommonShareApi, reporting
 * each outcome to CommonShareView. Both methods run the request on the IO scheduler, deliver the
 * result on the main thread and bind it to scopeProvider with AutoDispose, so results reach the
 * view only while that scope is live. Errors become state 0 with a fixed failure message and null
 * data.
 */
package cn.galvivo.pgcvideomaker.module_share

import request.RequestManager
import cn.galvivo.pgcvideomaker.module_share.bean.RequestShareBody
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.uber.autodispose.AutoDispose

class CommonSharePresenter(view: CommonShareView) : CommonShareContract.Presenter(view) {
    private val logTag = "CommonShaPresenter"
    override fun commonShare(id: String, kind: String, channel: Int, place: String, userId: Int, groupId: Int){
        val body = RequestShareBody()
        body.id = id
        body.kind = kind
        body.place = place
        // Zero means no target for either id; a nonzero userId becomes a one-item list, so 42
        // gives [42], and a nonzero groupId is sent as a string, so 7 gives ["7"].
        if (userId != 0) {//指定用户
            val userIds = ArrayList<Int>()
            userIds.add(userId)
            body.user_ids = userIds
        }
        if (groupId != 0) {//指定分组通知
            val groupIds = ArrayList<String>()
            groupIds.add(groupId.toString())
            body.group_ids = groupIds
        }
        // place is sent twice, once in the body and once as a query parameter.
        RequestManager.create(CommonShareApi::class.java).postShare(body, channel, place)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // channel is handed back to the view unchanged alongside the server state,
                    // message and data.
                    view.responseCommonShare(it.state, it.msg, channel,it.data)
                }, {
                    view.responseCommonShare(0, "请求失败",channel, null)
                })
    }

    override fun getCommonShareList(id: String, kind: String, place: String) {
        RequestManager.create(CommonShareApi::class.java)
                .fetchShareList(id, kind, place)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    view.responseCommonShareList(it.state, it.msg, it.data)
                }, {
                    view.responseCommonShareList(0, "请求失败", null)
                })
    }

}
