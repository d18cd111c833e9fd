/*
 * Provides the data access behind a chat screen. It makes suspend and Rx calls to ChatApiService
 * for room info, group silence and notice visits, and makes Tencent IM V2TIM calls for history
 * pages, message and conversation lookups, and live listeners. SDK history pages are converted
 * through MessageFactory and then filtered: null, unmappable and typing messages are dropped, and
 * targeted notices are hidden from users they do not name. Each kept message is then linked to the
 * one after it through setHasTime. Three listener fields are filled by their register methods and
 * read by removeAllListeners, so unregistering must go through the same instance that registered.
 * Results reach callers either as suspend return values or through caller-supplied lambdas run
 * from SDK callbacks.
 */
package cn.galvivo.module_chat.reposity

import account.AccountManager
import android.annotation.SuppressLint
import android.text.TextUtils
import api.ApiClient
import cn.galvivo.module_chat.bean.ChatRoomBean
import cn.galvivo.module_chat.bean.Conversation
import cn.galvivo.module_chat.bean.CustomMessageInfo
import cn.galvivo.module_chat.bean.CustomTypeInfo
import cn.galvivo.module_chat.bean.GroupIdInfo
import cn.galvivo.module_chat.bean.NormalConversation
import cn.galvivo.module_chat.bean.message.CustomMessage
import cn.galvivo.module_chat.bean.message.Message
import cn.galvivo.module_chat.bean.message.MessageFactory
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.chat.callback.MessageListener
import app.chat.api.ChatApiService
import app.util.JsonUtils
import app.util.StringUtils

/**
 * Implements ChatRepository and holds the registered SDK listeners as instance state, so one
 * instance should live as long as the screen that uses it.
 */
class ChatDetailRepository : ChatRepository {

    /**
     * Suspends until ChatApiService returns the extension info for groupId, and returns the
     * wrapped response without inspecting its contents.
     */
    suspend fun fetchChatRoom(groupId: String): BaseResponse<ChatRoomBean> {
        return ApiClient.create(ChatApiService::class.java).getExtensionInfo(groupId);
    }

    /**
     * Posts the GroupIdInfo to the silence endpoint; cancelGroupSilence below takes the same
     * argument type and calls the matching cancel endpoint.
     */
    suspend fun setGroupSilence(
        chatRoomBean: GroupIdInfo
    ): BaseResponse<EmptyResponse> {
        return ApiClient.create(ChatApiService::class.java).setGroupSilence(chatRoomBean);
    }

    suspend fun cancelGroupSilence(
        chatRoomBean: GroupIdInfo
    ): BaseResponse<EmptyResponse> {
        return ApiClient.create(ChatApiService::class.java)
            .cancelGroupSilence(chatRoomBean);
    }

    /**
     * Passes roomId, wsAddress and wsUrl straight to getChatRoomInfo and returns its wrapped
     * response unchanged.
     */
    suspend fun requestChatRoomInfo(
        roomId: String, wsAddress: String,
        wsUrl: String
    ): BaseResponse<ChatRoomBean> {
        return ApiClient.create(ChatApiService::class.java)
            .getChatRoomInfo(roomId, wsAddress, wsUrl);
    }

    /**
     * Fire-and-forget report of a notice visit. The request runs on the io scheduler, the success
     * and error lambdas are empty so the outcome is discarded, and the Disposable is not kept,
     * which is why the CheckResult lint is suppressed.
     */
    @SuppressLint("CheckResult")
    fun groupNoticeClick(roomId: Int) {
        ApiClient.create(ChatApiService::class.java)
            .visitGroupNotice(roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                }, {
                }
            )
    }

    /**
     * Drops everything up to and including the first underscore: "x_42" gives "42", "a_b_c" gives
     * "b_c", and a string with no underscore comes back unchanged. The message listener uses it to
     * compare C2C userIDs with chatId.
     */
    fun extractUserId(roomId: String): String {
        var roomId = roomId
        if (roomId.contains("_")) {
            roomId = roomId.substring(roomId.indexOf("_") + 1)
        }
        return roomId
    }

    /**
     * Turns one SDK page into display messages and hands them to callBack. filterUnReField decides
     * what happens to status-6 items: they are dropped when it is false, and when it is true,
     * group items among them are replaced by a locally built system tip.
     */
    private fun filterMessages(
        messages: List<V2TIMMessage?>?,
        callBack: (List<Message>) -> Unit,
        filterUnReField:Boolean = false
    ) {
        // A null or empty page invokes callBack with an empty list and returns.
        if (messages.isNullOrEmpty()) {
            callBack.invoke(emptyList())
            return
        }

        val filterMessages = ArrayList<Message>()
        // Because && binds tighter than ||, the check at the top of each pass skips null items
        // always and skips status-6 items only when filterUnReField is false.
        messages.forEachIndexed { index, item ->

            if (item == null || !filterUnReField && item.status == 6) {
                return@forEachIndexed
            }
            if (item.status == 6) {
                // 已撤回的群消息替换为一条系统提示
                item.groupID?.let {
                    // The current user's id, converted to a string, is compared with sender to
                    // pick the first-person text; otherwise the sender's nickName is placed into
                    // the tip.
                    val notifytitle =
                        if (TextUtils.equals(item.sender, AccountManager.userId.toString())) {
                            "您撤回了一条消息"
                        } else {
                            "${item.nickName}撤回了一条消息"
                        }

                    val data = CustomMessage.JoinGroupNotify.ContentInfo().apply {
                        content = notifytitle
                        color = "#282828"
                    }
                    val list = arrayListOf<CustomMessage.JoinGroupNotify.ContentInfo>()
                    list.add(data)
                    val joinGroupNotify = CustomMessage.JoinGroupNotify().apply {
                        this.list = list
                    }

                    // The tip is serialized to JSON as a CustomMessageInfo and wrapped in a
                    // freshly created SDK custom message, so MessageFactory parses it like a
                    // received custom message. It is only created locally here and is not sent.
                    val customContentInfo = CustomTypeInfo(
                        "system_tips",
                        "",
                        joinGroupNotify
                    )
                    val customTypeInfoTemp = CustomMessageInfo(114, customContentInfo)
                    val revokeMsg = JsonUtils.toJson(customTypeInfoTemp)
                    val message = MessageFactory.getMessage(
                        V2TIMManager.getMessageManager()
                            .createCustomMessage(revokeMsg.toByteArray(Charsets.UTF_8), "", null)
                    )
                    filterMessages.add(message)
                }

            } else {
                //其余消息类型不关注自己发送和接收
                val message = MessageFactory.getMessage(item)
                // Items that MessageFactory cannot map come back as null and are left out.
                if (message != null) {
                    //不是正在输入消息
                    if (message !is CustomMessage || message.type != CustomMessage.Type.TYPING) {
                        //如果是系统通知和全体禁言一并过滤
                        if (message is CustomMessage && message.silenceContentInfo != null) {
                            // A silence notice whose user_ids list is non-empty is kept only if
                            // the list names the current user. With user id 7, ["3","9"] drops it
                            // and ["7"] keeps it, while a null or empty list keeps it for
                            // everyone.
                            if (message.silenceContentInfo.user_ids != null
                                && message.silenceContentInfo.user_ids.isNotEmpty()
                            ) {
                                //并且不是当前用户
                                if (!message.silenceContentInfo.user_ids.contains(AccountManager.userId.toString())) {
                                    return@forEachIndexed
                                }

                            }
                        }

                        // Join notices follow the same rule using showUsers: a null or empty list
                        // shows the notice to all users, otherwise only to those listed.
                        if (message is CustomMessage && message.mJoinGroupNotify != null) {
                            if (!message.showUsers.isNullOrEmpty()) {
                                //并且不是当前用户
                                if (!message.showUsers.contains(AccountManager.userId.toString())) {
                                    return@forEachIndexed
                                }
                            }
                        }
                        filterMessages.add(message)
                    }
                }
            }
        }

        // Linking runs after filtering so that a dropped item never becomes a neighbour. Each kept
        // message receives the raw V2TIMMessage of the entry after it and the last receives null;
        // for kept A, B, C, A gets B, B gets C and C gets null.
        filterMessages.forEachIndexed { index, message ->
            if (index != filterMessages.size - 1) {
                message.setHasTime(filterMessages[index + 1].message)
            } else {
                message.setHasTime(null)
            }
        }
        callBack.invoke(filterMessages.toList())
    }

    /**
     * Set by registerNewMessageListener and read by removeAllListeners; a later register call
     * overwrites it, so only the most recently registered listener can be removed through this
     * field.
     */
    private var advancedMsgListener: V2TIMAdvancedMsgListener? = null

    // 监听当前会话的新消息与撤回，需通过 removeAllListeners 移除
    fun registerNewMessageListener(param: MessageListener, chatId: String) {
        // Applies the history filters one message at a time as messages arrive. Revokes come
        // separately through onRecvMessageRevoked instead of being turned into tips.
        advancedMsgListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage?) {
                // A message carrying neither a userID nor a groupID cannot match chatId, so it is
                // ignored.
                if (msg == null || msg.userID == null && msg.groupID == null) {
                    return
                }
                // C2C messages match only after extractUserId strips the prefix, so chatId must be
                // the bare id. Typing and INVALID custom messages are dropped before delivery.
                if (msg.userID != null && extractUserId(msg.userID) == chatId) {
                    val message = MessageFactory.getMessage(msg) ?: return
                    if (message is CustomMessage && message.type == CustomMessage.Type.TYPING) {
                        return
                    }
                    if (message is CustomMessage && message.type == CustomMessage.Type.INVALID) {
                        return
                    }
                    param.onMessage(message)
                } else if (msg.groupID != null && TextUtils.equals(msg.groupID, chatId)) {
                    // Group messages must match chatId exactly. After the typing and INVALID
                    // checks they go through the same silence and join-notice audience rules that
                    // filterMessages uses.
                    val message = MessageFactory.getMessage(msg) ?: return
                    if (message is CustomMessage && message.type == CustomMessage.Type.TYPING) {
                        return
                    }
                    if (message is CustomMessage && message.type == CustomMessage.Type.INVALID) {
                        return
                    }
                    //如果是系统通知和全体禁言一并过滤
                    if (message is CustomMessage && message.silenceContentInfo != null) {
                        if (message.silenceContentInfo.user_ids != null
                            && message.silenceContentInfo.user_ids.isNotEmpty()
                        ) {
                            //并且不是当前用户
                            if (!message.silenceContentInfo.user_ids.contains(AccountManager.userId.toString())) {
                                return
                            }

                        }
                    }
                    if (message is CustomMessage && message.mJoinGroupNotify != null) {
                        if (!message.showUsers.isNullOrEmpty()) {
                            //并且不是当前用户
                            if (!message.showUsers.contains(AccountManager.userId.toString())) {
                                return
                            }
                        }
                    }
                    param.onMessage(message)
                }
            }

            override fun onRecvMessageRevoked(msgID: String?) {
                // The revoked message's id goes to onText rather than onMessage, and a null id is
                // replaced before the call.
                param.onText(msgID ?: "")
            }

        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener)
    }

    /**
     * Held so that removeAllListeners can unregister the same object from V2TIMManager.
     */
    private var groupListener: V2TIMGroupListener? = null;

    /**
     * Kicks and voluntary leaves both reach successCallback as lists of departed members, while
     * member info changes go to memberChangeCallback. Events for any other group are ignored.
     */
    fun registerGroupListener(
        groupId: String,
        successCallback: (List<V2TIMGroupMemberInfo>) -> Unit,
        memberChangeCallback: (List<V2TIMGroupMemberChangeInfo>) -> Unit
    ) {
        groupListener = object : V2TIMGroupListener() {
            override fun onMemberInfoChanged(
                groupID: String?,
                v2TIMGroupMemberChangeInfoList: MutableList<V2TIMGroupMemberChangeInfo>?
            ) {
                // TextUtils.equals treats two nulls as equal and treats a null against a string as
                // unequal. Empty or null change lists are not forwarded.
                if (TextUtils.equals(groupID, groupId) && !v2TIMGroupMemberChangeInfoList.isNullOrEmpty()) {
                    memberChangeCallback?.invoke(v2TIMGroupMemberChangeInfoList)
                }
            }

            override fun onMemberKicked(
                groupID: String?,
                opUser: V2TIMGroupMemberInfo?,
                memberList: MutableList<V2TIMGroupMemberInfo>?
            ) {

                if (TextUtils.equals(groupID, groupId) && !memberList.isNullOrEmpty()) {
                    successCallback?.invoke(memberList)
                }
            }

            override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
                if (!TextUtils.equals(groupID, groupId)) {
                    return
                }

                member?.let {
                    // A single leaving member is wrapped in a one-element list, so callers handle
                    // leaves and kicks the same way.
                    var moveMemerList = arrayListOf<V2TIMGroupMemberInfo>()
                    moveMemerList?.add(it)
                    successCallback?.invoke(moveMemerList)
                }
            }
        }

        V2TIMManager.getInstance().addGroupListener(groupListener)
    }

    /**
     * Unregisters whichever of the three listeners have been set. The fields are not cleared, so a
     * second call asks the SDK to remove the same objects again.
     */
    fun removeAllListeners() {
        if (advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener)
        }
        if (groupListener != null) {
            V2TIMManager.getInstance().removeGroupListener(groupListener)
        }

        if (conversationListener != null) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationListener)
        }
    }

    /**
     * Set by registerConversationListener and removed in removeAllListeners; like the other
     * fields, a new registration overwrites it.
     */
    private var conversationListener: V2TIMConversationListener? = null

    // 会话监听
    fun registerConversationListener(groupId: String, onConversationChangedCallback: (Conversation) -> Unit) {
        conversationListener = object : V2TIMConversationListener() {

            // Only the first conversation in the batch whose groupID equals groupId is wrapped in
            // NormalConversation and reported. If nothing in the batch matches, the callback is
            // not called.
            override fun onConversationChanged(conversationList: List<V2TIMConversation>?) {
                if (conversationList.isNullOrEmpty()) {
                    return
                }

                var conversation: NormalConversation? = null
                for (i in conversationList.indices) {
                    if (TextUtils.equals(conversationList[i].groupID, groupId)) {
                        conversation = NormalConversation(conversationList[i])
                        break
                    }
                }

                if (conversation != null) {
                    onConversationChangedCallback.invoke(conversation)
                }

            }
        }

        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
    }


    /**
     * Suspends on one SDK history request for group roomId, starting from lastMessage's underlying
     * message and using the caller's count and getType. Errors and empty pages both resume with an
     * empty list, so the caller cannot tell a failure from the end of history.
     */
    suspend fun loadHistoryMessages(
        roomId: String,
        count: Int,
        lastMessage: Message,
        getType: Int
    ): List<Message> {
        // Each callback path resumes the continuation exactly once, either through onError or
        // through onSuccess, including its early return on an empty page.
        return suspendCoroutine { cont ->
            val option = V2TIMMessageListGetOption()
            option.count = count
            option.getType = getType
            option.lastMsg = lastMessage.message
            option.groupID = roomId
            V2TIMManager.getMessageManager()
                .getHistoryMessageList(option, object : V2TIMValueCallback<List<V2TIMMessage?>> {

                    override fun onError(code: Int, desc: String?) {

                        val emptyList = emptyList<Message>()
                        cont.resume(emptyList)
                    }

                    override fun onSuccess(v2TIMMessages: List<V2TIMMessage?>?) {

                        if (v2TIMMessages.isNullOrEmpty()) {
                            val emptyList = emptyList<Message>()
                            cont.resume(emptyList)
                            return
                        }
                        val filterMessages = ArrayList<Message>()
                        // Unlike filterMessages, this path always drops status-6 items and applies
                        // no silence or join-notice audience check. Only null, unmappable and
                        // typing messages are removed.
                        v2TIMMessages.forEachIndexed { index, item ->
                            if (item == null || item.status == 6) {
                                return@forEachIndexed
                            }
                            //其余消息类型不关注自己发送和接收
                            val message = MessageFactory.getMessage(item)
                            if (message != null) {
                                //不是正在输入消息
                                if (message !is CustomMessage || message.type != CustomMessage.Type.TYPING) {
                                    filterMessages.add(message)
                                }
                            }
                        }

                        // Uses the same neighbour linking as filterMessages: each message gets the
                        // next kept message, and the last gets null.
                        filterMessages.forEachIndexed { index, message ->
                            if (index != filterMessages.size - 1) {
                                message.setHasTime(filterMessages[index + 1].message)
                            } else {
                                message.setHasTime(null)
                            }
                        }
                        cont.resume(filterMessages)
                    }
                })

        }
    }


    // 拉取群聊历史消息
    fun loadGroupHistory(
        groupId: String,
        count: Int,
        lastMessage: V2TIMMessage?,
        callBack: (List<Message>) -> Unit,
        errorCallBack: (String) -> Unit,
        originCallback: (List<Message>?) -> Unit
    ) {

        // originCallback first receives every item on the page that MessageFactory can map, before
        // any filtering. filterMessages then runs with the flag set, so revoked group messages
        // appear as system tips in the list passed to callBack.
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(
            groupId, count, lastMessage,
            object : V2TIMValueCallback<List<V2TIMMessage?>> {

                override fun onSuccess(v2TIMMessages: List<V2TIMMessage?>?) {
                    originCallback?.invoke(v2TIMMessages?.toList()?.mapNotNull {
                        MessageFactory.getMessage(it)
                    })
                    filterMessages(v2TIMMessages, callBack, true)
                }

                // When desc is null or empty, no callback fires at all. The same holds in the
                // other callback-style methods below.
                override fun onError(code: Int, desc: String?) {
                    if (StringUtils.isNotEmpty(desc)) {
                        errorCallBack.invoke(desc!!)
                    }
                }
            })
    }

    /**
     * Fetches a one-to-one history page for userId. filterMessages runs with the default flag, so
     * status-6 items are dropped rather than turned into tips.
     */
    fun loadC2CHistory(
        userId: String,
        count: Int,
        lastMessage: V2TIMMessage?,
        callBack: (List<Message>) -> Unit,
        errorCallBack: (String) -> Unit
    ) {

        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            userId, count, lastMessage,
            object : V2TIMValueCallback<List<V2TIMMessage?>> {

                override fun onSuccess(v2TIMMessages: List<V2TIMMessage?>?) {
                    filterMessages(v2TIMMessages, callBack)
                }

                override fun onError(code: Int, desc: String?) {
                    if (StringUtils.isNotEmpty(desc)) {
                        errorCallBack.invoke(desc!!)
                    }
                }
            })
    }

    /**
     * Only the first found message is delivered, even when msgList holds several ids. A null or
     * empty result goes to errorCallBack with a fixed message.
     */
    fun findMessagesById(
        msgList: List<String>,
        successCallback: (V2TIMMessage) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        V2TIMManager.getMessageManager().findMessages(
            msgList, object : V2TIMValueCallback<List<V2TIMMessage>> {

                override fun onSuccess(v2timMessages: List<V2TIMMessage>?) {
                    if (v2timMessages.isNullOrEmpty()) {
                        errorCallBack.invoke("find message error")
                    } else {
                        successCallback.invoke(v2timMessages[0])
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    if (StringUtils.isNotEmpty(desc)) {
                        errorCallBack.invoke(desc!!)
                    }
                }
            })
    }


    /**
     * The conversation is passed through unchanged and may be null on success.
     */
    fun fetchConversation(
        chatId: String,
        callback: (V2TIMConversation?) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        V2TIMManager.getConversationManager().getConversation(
            chatId,
            object : V2TIMValueCallback<V2TIMConversation> {
                override fun onSuccess(t: V2TIMConversation?) {
                    callback.invoke(t)
                }

                override fun onError(code: Int, desc: String?) {
                    if (StringUtils.isNotEmpty(desc)) {
                        errorCallBack.invoke(desc!!)
                    }
                }

            }
        )
    }

    /**
     * 按消息序列号获取一条群消息
     */
    fun fetchLatestMessage(
        chatId: String,
        lastSeq: Long,
        successCallback: (V2TIMMessage) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        // Requests exactly one message in group chatId, anchored at sequence number lastSeq, with
        // getType passed to the SDK as 1.
        val option = V2TIMMessageListGetOption()
        option.count = 1
        option.getType = 1
        option.lastMsgSeq = lastSeq
        option.groupID = chatId
        V2TIMManager.getMessageManager().getHistoryMessageList(
            option,
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {
                    // An empty or null page is reported through errorCallBack with no description
                    // text, whereas onError below stays silent when desc is empty.
                    if (v2TIMMessages.isNullOrEmpty()) {
                        errorCallBack.invoke("")
                        return
                    }

                    successCallback.invoke(v2TIMMessages.get(0))
                }

                override fun onError(code: Int, desc: String?) {
                    if (StringUtils.isNotEmpty(desc)) {
                        errorCallBack.invoke(desc!!)

                    }
                }

            }
        )
    }


}
