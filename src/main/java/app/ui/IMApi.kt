/*
 * Wraps Tencent IM SDK calls for blocking users, clearing and deleting history, forwarding,
 * looking up user and group info, read reporting, revoking and sending into plain Kotlin
 * functions. Each asynchronous call builds one of the nested callback classes, which turns the
 * SDK's success, error or progress notifications into the caller's lambdas. The object holds no
 * state of its own, so calls do not depend on order. Several adapters drop failures: some report
 * errors only when the SDK gives a non-empty description, and some ignore errors entirely.
 */
package app.ui

import app.util.StringUtils
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

object IMApi {

    /**
     * 屏蔽
     */
    fun addToBlackList2(userList:List<String>,successCallBack: (String) -> Unit,errorCallBack:(String) -> Unit){
        // The success lambda gets a fixed confirmation text; the per-user operation results from
        // the SDK are not passed on.
        V2TIMManager.getFriendshipManager().addToBlackList(userList,AddBlackListCallback(successCallBack,errorCallBack))
    }

    /**
     * 清除聊天流水
     */
    fun clearC2CHistory(userId: String, successCallBack: () -> Unit, errorCallBack: (String) -> Unit){
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(userId, ClearC2CHistoryCallback(successCallBack,errorCallBack))
    }

    /**
     * 解除屏蔽
     */
    fun removeFromBlackList(userList:List<String>,successCallBack: (String) -> Unit,errorCallBack: (String) -> Unit){
        V2TIMManager.getFriendshipManager().deleteFromBlackList(userList,RemoveBlackListCallback(successCallBack,errorCallBack))
    }

    /**
     * 删除消息记录
     */
    fun deleteMessages2(messages:List<V2TIMMessage>,successCallBack: () -> Unit,errorCallBack: (String) -> Unit){
        V2TIMManager.getMessageManager().deleteMessages(messages,DeleteMessagesCallback(successCallBack,errorCallBack))
    }

    // 创建转发消息
    fun createForwardMessage2(v2TIMMessage: V2TIMMessage): V2TIMMessage {
        // Runs synchronously and only builds a new message from the given one; nothing is sent
        // until it is passed to sendMessage2.
        return V2TIMManager.getMessageManager().createForwardMessage(v2TIMMessage)
    }

    /**
     *  获取屏蔽列表
     */
    fun getBlackList2(successCallBack: (List<V2TIMFriendInfo>?) -> Unit,errorCallBack: (String) -> Unit){
        // The success lambda may receive null, because GetBlackListCallback passes the SDK's list
        // through unchanged.
        V2TIMManager.getFriendshipManager().getBlackList(GetBlackListCallback(successCallBack,errorCallBack))
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(userId: String, successCallBack: (V2TIMUserFullInfo) -> Unit){
        // Wraps the single userId in a one-element list. There is no error lambda, so the caller
        // hears nothing on failure or on an empty result.
        V2TIMManager.getInstance().getUsersInfo(listOf(userId),GetUserInfoCallback(successCallBack))
    }

    /**
     * 获取群信息
     */
    fun getGroupInfo(groupId: String, successCallBack: (V2TIMGroupInfo?) -> Unit){
        // Queries one group as a one-element list; like getUserInfo, it gives no signal on failure
        // or on an empty result.
        V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupId),GetGroupInfoCallback(successCallBack))
    }

    /**
     * 已读上报
     */
    fun markAsRead(chatId: String,type: Int) {
        // Only type 1 is treated as a one-to-one chat; every other value, such as 2 or 0, marks
        // chatId as a group.
        if (type == 1) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatId,MarkC2CReadCallback())
        } else {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatId,MarkGroupReadCallback())
        }
    }

    /**
     * 撤回消息
     */
    fun revokeMessage2(v2TIMMessage:V2TIMMessage,successCallBack: () -> Unit,errorCallBack: (String) -> Unit){
        // The result arrives asynchronously through RevokeMessageCallback; an error with an empty
        // description never reaches errorCallBack.
        V2TIMManager.getMessageManager().revokeMessage(v2TIMMessage,RevokeMessageCallback(successCallBack,errorCallBack))
    }

    /**
     * 发送消息
     * @param receiver String? 接收者 UserID
     * @param groupID String? 接收组 GroupID
     * @param priority Int 消息的优先级
     * @param onlineUserOnly Boolean 是否只有在线的用户才能收到
     * @param offlinePushInfo V2TIMOfflinePushInfo? 此消息接收方 OfflinePush 时的推送信息
     */
    fun sendMessage2(
        message: V2TIMMessage,
        receiver: String? = null,//接收者 UserID
        groupID: String? = null,//接收组 GroupID
        priority: Int = 0,
        onlineUserOnly: Boolean = false,
        offlinePushInfo: V2TIMOfflinePushInfo? = null,
        errorCallBack: (Int, String) -> Unit,
        successCallBack: (V2TIMMessage) -> Unit,
        progressCallBack: ((Int) -> Unit)? = null,
    ) {
        // Unlike the other functions here, errorCallBack comes before successCallBack, so a
        // trailing lambda binds to progressCallBack. Named arguments keep the handlers from being
        // swapped.
        V2TIMManager.getMessageManager().sendMessage(message,receiver, groupID, priority, onlineUserOnly, offlinePushInfo,
            SendMessageCallback(successCallBack,errorCallBack,progressCallBack))
    }

    // 增添黑名单回调
    class AddBlackListCallback(private val successCallBack: (String) -> Unit,private val errorCallBack: (String) -> Unit) : V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
        /**
         * results is ignored, so the caller gets the same text however the individual users fared.
         */
        override fun onSuccess(results: List<V2TIMFriendOperationResult>?) {
            successCallBack.invoke("成功屏蔽消息")
        }

        override fun onError(code: Int, desc: String?) {
            // The error lambda runs only when StringUtils.isNotEmpty accepts desc. Otherwise the
            // failure is dropped and neither lambda runs, which the same check also does in
            // ClearC2CHistoryCallback, RemoveBlackListCallback and RevokeMessageCallback.
            if (StringUtils.isNotEmpty(desc)){
                errorCallBack.invoke(desc!!)
            }
        }
    }

    //清除聊天流水回调
    class ClearC2CHistoryCallback(private val successCallBack: () -> Unit, private val errorCallBack: (String) -> Unit) : V2TIMCallback {
        override fun onError(code: Int, desc: String?) {
            if (StringUtils.isNotEmpty(desc)){
                errorCallBack.invoke(desc!!)
            }
        }
        override fun onSuccess() {
            successCallBack.invoke()
        }
    }

    //移除屏蔽消息回调
    class RemoveBlackListCallback(private val successCallBack: (String) -> Unit, private val errorCallBack: (String) -> Unit) :
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
        override fun onSuccess(results: List<V2TIMFriendOperationResult>?) {
            // A fixed text is reported, and the per-user results are not inspected.
            successCallBack.invoke("成功解除屏蔽")
        }

        override fun onError(code: Int, desc: String?) {
            if (StringUtils.isNotEmpty(desc)){
                errorCallBack.invoke(desc!!)
            }
        }
    }

    //删除消息回调
    class DeleteMessagesCallback(private val successCallBack: () -> Unit, private val errorCallBack: (String) -> Unit) : V2TIMCallback{
        override fun onError(code: Int, desc: String?) {
            // isNullOrEmpty smart-casts desc to String, so no !! is needed; a null or empty desc
            // means the caller never hears about the failure.
            if (!desc.isNullOrEmpty()) {
                errorCallBack.invoke(desc)
            }
        }

        override fun onSuccess() {
            successCallBack.invoke()
        }
    }

    //获取屏蔽列表
    class GetBlackListCallback(private val successCallBack: (List<V2TIMFriendInfo>?) -> Unit, private val errorCallBack: (String) -> Unit) : V2TIMValueCallback<List<V2TIMFriendInfo>>{
        override fun onSuccess(friendInfos: List<V2TIMFriendInfo>?) {
            // Passed through as is, null included, so the receiver must handle a null list.
            successCallBack.invoke(friendInfos)
        }

        override fun onError(code: Int, desc: String?) {
            // The SDK's code and description are both discarded; the caller only learns that the
            // call failed.
            errorCallBack.invoke("")
        }

    }

    // 获取用户信息回调
    class GetUserInfoCallback(private val successCallBack: (V2TIMUserFullInfo) -> Unit) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
        override fun onSuccess(loginUser: List<V2TIMUserFullInfo>?) {
            // A null or empty list returns silently, so successCallBack never runs and no error is
            // raised.
            if (loginUser.isNullOrEmpty()){
                return
            }
            // Only the first entry is delivered, which matches the single id that getUserInfo
            // requests.
            successCallBack.invoke(loginUser[0])
        }
        override fun onError(code: Int, desc: String?) {
        }
    }

    //获取群信息回调
    class GetGroupInfoCallback(private val successCallBack: (V2TIMGroupInfo?) -> Unit) : V2TIMValueCallback<List<V2TIMGroupInfoResult>>{
        override fun onSuccess(groupInfos: List<V2TIMGroupInfoResult>?) {
            if (groupInfos.isNullOrEmpty()){
                return
            }
            // Both the list element and its groupInfo may be null; the safe call passes null on to
            // the nullable successCallBack rather than throwing.
            val info = groupInfos[0]?.groupInfo
            successCallBack.invoke(info)
        }
        /**
         * Failures are ignored, so getGroupInfo callers get no callback at all on error.
         */
        override fun onError(code: Int, desc: String?) {
        }
    }

    //已读回执回调
    class MarkC2CReadCallback: V2TIMCallback {
        /**
         * Read reporting needs no response, so both outcomes are deliberately empty.
         */
        override fun onSuccess() {
        }

        override fun onError(code: Int, desc: String?) {
        }
    }

    /**
     * Group counterpart of MarkC2CReadCallback, used by markAsRead for any type other than 1; it
     * also ignores both outcomes.
     */
    class MarkGroupReadCallback:V2TIMCallback{
        override fun onSuccess() {
        }

        override fun onError(code: Int, desc: String?) {

        }
    }

    //撤回消息回调
    class RevokeMessageCallback(private val successCallBack: () -> Unit, private val errorCallBack: (String) -> Unit):V2TIMCallback{
        override fun onError(code: Int, desc: String?) {
            if (StringUtils.isNotEmpty(desc)){
                errorCallBack.invoke(desc!!)
            }
        }

        override fun onSuccess() {
            successCallBack.invoke()
        }

    }

    /**
     * 发送消息结果回调
     **/
    class SendMessageCallback(
        private val successCallBack: (V2TIMMessage) -> Unit,
        private val errorCallBack: (Int, String) -> Unit,
        private val progressCallBack: ((Int) -> Unit)?
    ) : V2TIMSendCallback<V2TIMMessage> {
        /**
         * A null message from the SDK leads to no callback at all, so the caller should not wait
         * on success alone.
         */
        override fun onSuccess(message: V2TIMMessage?) {
            if (message != null){
                successCallBack.invoke(message)
            }
        }
        override fun onError(code: Int, desc: String?) {
            // The error code is forwarded only together with a non-empty description; a failure
            // without one is dropped.
            if (!desc.isNullOrEmpty()) {
                errorCallBack.invoke(code,desc)
            }
        }

        /**
         * Progress is forwarded only when sendMessage2 was given a progress lambda; with the
         * default null each update is ignored.
         */
        override fun onProgress(progress: Int) {
            progressCallBack?.invoke(progress)
        }
    }

}
