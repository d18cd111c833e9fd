/*
 * Wraps a group-chat backend and the IM SDK in callback-style methods for a group info screen.
 * Backend calls create a GroupChatApi service through ApiClient's factory on each call and
 * subscribe to a Single. They turn the response state or member list into a success flag, data and
 * a message for the caller's lambda. SDK calls go through V2TIMManager's conversation, message and
 * group managers and map their callbacks onto success and error lambdas. The class holds no state,
 * so its methods can be called in any order.
 */
package cn.galvivo.message.viewmodel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import api.ApiClient
import cn.galvivo.message.bean.GroupInfoBean
import cn.galvivo.message.bean.GroupMemberBean
import cn.galvivo.message.bean.KickBean
import cn.galvivo.message.bean.KickConfigBean
import cn.galvivo.message.bean.KickConfigInfo
import cn.galvivo.network.bean.BaseResponse
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import groupchat.GroupChatApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.network.autoDisposeSingle

/**
 * Every method starts its own request and reports only through the lambdas passed to it; nothing
 * is cached between calls.
 */
class GroupInfoModel {

    fun getGroupInfo(
        groupId: String,
        groupInfoCallback: (Boolean, GroupInfoBean?, String?) -> Unit
    ) {
        // Work runs on the IO scheduler and results arrive on the main thread, so the callback may
        // touch views. Unlike the later backend calls, this request is not tied to a lifecycle
        // owner.
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).getChatHome(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<GroupInfoBean>> {
                override fun onSubscribe(d: Disposable) {

                }

                // Success is reported only when the response state is 200. Any other state is
                // reported as a failure with the server's message.
                override fun onSuccess(t: BaseResponse<GroupInfoBean>) {
                    if (t.state == 200) {
                        groupInfoCallback.invoke(true, t.data, "")
                    } else {
                        groupInfoCallback.invoke(false, null, t.msg)
                    }
                }

                // Transport or parsing failures pass the throwable's toString as the message,
                // which includes the exception class name.
                override fun onError(e: Throwable) {
                    groupInfoCallback.invoke(false, null, e.toString())
                }


            })
    }

    fun getGroupMember(
        context: Activity,
        groupId: String,
        lastId: Int,
        groupInfoCallback: (Boolean, GroupMemberBean?, String?) -> Unit
    ) {
        // The cast to LifecycleOwner throws ClassCastException when the Activity is not one. autoDisposeSingle
        // ties the request to that owner's lifecycle.
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).getSimpleCountMembers(groupId, lastId)
            .autoDisposeSingle(context as LifecycleOwner).subscribe({
                // An empty or null page (or no data, as for a refused request) is reported as a
                // failure, but the data is still passed along.
                if (!it.data?.members.isNullOrEmpty()) {
                    groupInfoCallback.invoke(true, it.data, "")
                } else {
                    groupInfoCallback.invoke(false, it.data, "群员数据异常")
                }
            }, {
                groupInfoCallback.invoke(false, null, it.message)
            })
    }

    fun getAllGroupMember(
        context: Activity,
        groupId: String,
        groupInfoCallback: (Boolean, GroupMemberBean?, String?) -> Unit
    ) {
        // Follows the same lifecycle-bound flow as getGroupMember, but the request takes no lastId
        // argument.
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).getAllMembers(groupId)
            .autoDisposeSingle(context as LifecycleOwner).subscribe({
                if (!it.data?.members.isNullOrEmpty()) {
                    groupInfoCallback.invoke(true, it.data, "")
                } else {
                    // Unlike getGroupMember, an empty or missing member list reports null data
                    // rather than the received response data.
                    groupInfoCallback.invoke(false, null, "数据异常")
                }
            }, {
                groupInfoCallback.invoke(false, null, it.message)
            })
    }

    fun getConversation2(groupId: String, successCallBack: (V2TIMConversation) -> Unit) {

        // Only the success path reaches the caller. On error no lambda runs, so a caller waiting
        // for a result hears nothing.
        V2TIMManager.getConversationManager()
            .getConversation(groupId, object : V2TIMValueCallback<V2TIMConversation> {
                override fun onSuccess(v2TimConversation: V2TIMConversation) {
                    successCallBack.invoke(v2TimConversation)
                }

                override fun onError(code: Int, desc: String?) {

                }
            })
    }

    fun setMessageReceiveOpt(
        groupId: String,
        recvOpt: Int,
        successCallBack: (String) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        V2TIMManager.getMessageManager()
            .setGroupReceiveMessageOpt(groupId, recvOpt, object : V2TIMCallback {
                override fun onSuccess() {

                    // A recvOpt of 0 picks the first fixed success text, and any other value picks
                    // the second.
                    if (recvOpt == 0) {
                        successCallBack.invoke("开启聊天消息成功")
                    } else {
                        successCallBack.invoke("屏蔽聊天消息成功")
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    // The SDK's error description is passed on when present; the fixed text is
                    // used only when it is null.
                    errorCallBack.invoke(if (desc == null) "屏蔽聊天失败" else desc)
                }

            })

    }


    fun getGroupsRecvOpt(
        groupId: String,
        successCallBack: (Int) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        // getGroupsInfo takes a list, so the single id is wrapped in a one-element list and only
        // the first result is read back.
        val list: MutableList<String> = ArrayList()
        list.add(groupId)
        V2TIMManager.getGroupManager().getGroupsInfo(list,
            object : V2TIMValueCallback<List<V2TIMGroupInfoResult>?> {
                override fun onError(code: Int, desc: String?) {
                    // desc is nullable, and Kotlin's toString on null yields the text "null", so
                    // the caller always receives a non-null string.
                    errorCallBack.invoke(desc.toString())
                }

                override fun onSuccess(v2TIMGroupInfoResults: List<V2TIMGroupInfoResult>?) {
                    // A null or empty result ends the call with neither lambda invoked, and the
                    // same happens below when the first entry has no groupInfo.
                    if (v2TIMGroupInfoResults.isNullOrEmpty()) return
                    v2TIMGroupInfoResults[0]?.groupInfo?.let { successCallBack.invoke(it.recvOpt) }
                }
            })
    }

    fun getKickConfigList(
        groupId: String,
        activity: Activity,
        successCallBack: (KickConfigBean) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).getAutoCleanConfig(groupId)
            .autoDisposeSingle(activity as LifecycleOwner).subscribe({
                // Success needs state 200 and a non-empty config_list; a 200 response with an
                // empty list invokes neither lambda. For any other state, the error lambda runs
                // only when msg is non-empty, so a 500 with a blank msg produces no callback.
                if (it.state == 200) {
                    if (it.data != null && !it.data?.config_list.isNullOrEmpty()) {
                        successCallBack.invoke(it.data)
                    }
                } else {
                    if (!it.msg.isNullOrEmpty()) {
                        errorCallBack.invoke(it.msg)
                    }
                }
            }, {
                // Every transport failure is reported with one fixed text, and the throwable
                // itself is not passed on.
                errorCallBack.invoke("网络异常")
            })
    }

    fun setKickConfig(
        kickConfigInfo: KickConfigInfo,
        activity: Activity,
        successCallBack: (KickBean) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).setAutoClean(kickConfigInfo)
            .autoDisposeSingle(activity as LifecycleOwner).subscribe({
                // Only state 200 counts as success. A different state with an empty msg invokes
                // neither lambda, and transport errors use the fixed text below.
                if (it.state == 200) {
                    successCallBack.invoke(it.data)
                } else {
                    if (!it.msg.isNullOrEmpty()) {
                        errorCallBack.invoke(it.msg)
                    }
                }
            }, {
                errorCallBack.invoke("网络异常")
            })
    }

}
