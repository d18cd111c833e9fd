/*
 * Turns IM SDK conversation data and backend notice responses into app-level Conversation lists
 * and hands them to callers through lambdas, Rx subscriptions or suspend functions. SDK
 * conversations become NormalConversation objects, with their last message converted by
 * MessageFactory, and backend notices become SystemConversation objects. The only shared state is
 * ConversationStore.conversations: the paging methods clear it when seq is 0, and pinned
 * conversations are added to it. Paging starts at seq 0, and each later call passes the nextSeq
 * value reported through seqCallBack.
 */
package cn.galvivo.message.reposity

import android.annotation.SuppressLint
import app.util.StringUtils
import api.ApiClient
import cn.galvivo.message.MessageFactory
import cn.galvivo.message.bean.Conversation
import cn.galvivo.message.bean.NormalConversation
import cn.galvivo.message.bean.SystemConversation
import cn.galvivo.message.viewmodel.ConversationStore
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import groupchat.GroupChatApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * A singleton with no fields, so every call works only on the SDK managers, the API client and
 * ConversationStore.
 */
object ConversationRepository {

    /**
     * 删除会话
     */
    fun deleteConversation2(
        conversationId: String,
        successCallback: (String) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        // Each call creates a new DeleteCallback, so the two lambdas are held only until the SDK
        // answers.
        V2TIMManager.getConversationManager().deleteConversation(
            conversationId,
            DeleteCallback(successCallback, errorCallBack)
        )
    }

    /**
     * Adapts the SDK's callback to two lambdas, passing a fixed Chinese success text instead of
     * any SDK data.
     */
    class DeleteCallback(
        private val successCallback: (String) -> Unit,
        private val errorCallback: (String) -> Unit
    ) : V2TIMCallback {
        override fun onSuccess() {
            successCallback.invoke("删除成功")
        }

        override fun onError(code: Int, msg: String?) {
            // When msg is null or empty, neither lambda runs, so the caller receives no result at
            // all.
            if (StringUtils.isNotEmpty(msg)) {
                errorCallback.invoke(msg!!)
            }
        }
    }

    /**
     * 获取系统会话(返回数据用suspend)
     */
    suspend fun getAllNotificationList(kind: String): List<Conversation> {
        // Any exception from the request or the mapping is caught and turned into an empty list,
        // the same result as having no notices.
        return try {
            // The request runs inside the calling coroutine, and its result is used here directly
            // rather than through an Rx subscription.
            val response =
                ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).listMessagesOnce(kind)
            val conversationList = ArrayList<Conversation>()
            // Only state 200 is mapped; any other state falls through and returns the empty list.
            if (response.state == 200) {
                val messageNoticeBean = response.data
                val list = messageNoticeBean.notices
                if (list?.isNotEmpty() == true) {
                    for (bean in list) {
                        val noticeConversation = SystemConversation()
                        noticeConversation.systemNoticeBean = bean
                        // Missing text fields become empty strings, while route is copied as it is
                        // and may stay null.
                        noticeConversation.identify = bean.kind_str ?: ""
                        noticeConversation.category = bean.category ?: ""
                        noticeConversation.iconUrl = bean.icon ?: ""
                        noticeConversation.route = bean.icon_route
                        noticeConversation.lastMsgContent = bean.last_message ?: ""
                        conversationList.add(noticeConversation)
                    }
                }
            }
            conversationList
        } catch (e: Exception) {
            emptyList()

        }
    }

    /**
     * 获取会话
     */
    fun getConversationList2(
        seq: Long, pageCount: Int,
        successCallback: (List<Conversation>) -> Unit,
        errorCallBack: (String) -> Unit, seqCallBack: (Long) -> Unit
    ) {
        // The page size is pageCount, and seq 0 asks the SDK for the first page.
        V2TIMManager.getConversationManager().getConversationList(
            seq, pageCount,
            ConversationListCallback(seq, seqCallBack, successCallback, errorCallBack)
        )
    }

    class ConversationListCallback(
        private val seq: Long, private val seqCallback: (Long) -> Unit,
        private val successCallback: (List<Conversation>) -> Unit,
        private val errorCallback: (String) -> Unit
    ) : V2TIMValueCallback<V2TIMConversationResult> {
        override fun onSuccess(result: V2TIMConversationResult?) {
            // On the first page the store is cleared before the result is checked, so even an
            // empty first page empties it.
            if (seq == 0L) {
                ConversationStore.conversations.clear()
            }
            val conversationsList = ArrayList<Conversation>()
            // On an empty or null result, seqCallback does not fire and successCallback receives
            // an empty list, which signals that paging has ended.
            if (result?.conversationList?.isNotEmpty() == true) {
                // Unlike ConversationListContinuation, this path does not split out pinned
                // conversations and never adds them to the store.
                for (v2Conversation in result!!.conversationList) {
                    val conversation = NormalConversation(v2Conversation)
                    if (v2Conversation.lastMessage != null) {
                        // A conversation without a last message keeps whatever default lastMessage
                        // NormalConversation gives it.
                        conversation.lastMessage = MessageFactory.createMessage(v2Conversation.lastMessage)
                    }
                    conversationsList.add(conversation)
                }
                //更新seq
                seqCallback.invoke(result.nextSeq)
                // The list is sorted by Conversation's own compareTo, after nextSeq has already
                // been reported.
                conversationsList.sort()
            }
            successCallback.invoke(conversationsList)
        }

        override fun onError(code: Int, msg: String?) {

            // As in DeleteCallback, a null or empty msg means errorCallback is never invoked.
            if (StringUtils.isNotEmpty(msg)) {
                errorCallback.invoke(msg!!)
            }
        }

    }

    /**
     * 获取会话（协程）
     */
    suspend fun getConversationListSuspend(
        seq: Long,
        count: Int,
        seqCallBack: (Long) -> Unit
    ): List<Conversation> {
        // Suspends the coroutine until ConversationListContinuation resumes it once, either with a
        // list or with an exception.
        return suspendCoroutine { continuation ->
            V2TIMManager.getConversationManager().getConversationList(seq, count,
                ConversationListContinuation(
                    seq, seqCallBack,
                    continuation
                )
            )
        }

    }

    /**
     * Bridges the SDK's value callback to a coroutine and moves pinned conversations to the front
     * of each page.
     */
    class ConversationListContinuation(
        private val seq: Long, private val seqCallback: (Long) -> Unit,
        private val continuation: Continuation<List<Conversation>>
    ) : V2TIMValueCallback<V2TIMConversationResult> {
        override fun onSuccess(result: V2TIMConversationResult?) {
            val conversationsList = ArrayList<Conversation>()
            // The store is cleared on the first page only when that page has entries, so an empty
            // first page leaves earlier store contents in place.
            if (result?.conversationList?.isNotEmpty() == true) {
                if (seq == 0L) {
                    //分页加载第一部分时清空之前数据
                    ConversationStore.conversations.clear()
                }
                if (result?.conversationList?.isNotEmpty() == true) {
                    //注意：需要把置顶的会话塞入另外一个列表中
                    val pinnedList = ArrayList<Conversation>()
                    for (v2Conversation in result!!.conversationList) {
                        val conversation = NormalConversation(v2Conversation)
                        if (v2Conversation.lastMessage != null) {
                            conversation.lastMessage =
                                MessageFactory.createMessage(v2Conversation.lastMessage)
                        }
                        // Pinned conversations go into the shared store rather than the local
                        // list. On later pages the store still holds earlier pages' pinned
                        // entries, so only this page's pins are prepended.
                        if (v2Conversation.isPinned) {
                            // Example: a page of A (pinned), B, C (pinned) and D adds A and C to
                            // the store and returns [A, C] followed by B and D in sorted order.
                            ConversationStore.conversations.add(conversation)
                            pinnedList.add(conversation)
                        } else {
                            conversationsList.add(conversation)
                        }
                    }
                    //更新seq
                    seqCallback.invoke(result.nextSeq)
                    // Only unpinned conversations are sorted; pinned ones are put in front
                    // afterwards in page order, so pins always lead the result regardless of the
                    // sort.
                    conversationsList.sort()
                    //插入置顶会话
                    if (pinnedList.isNotEmpty()) {
                        // Inserting at index 0 keeps the pinned entries in the order the SDK
                        // returned them.
                        conversationsList.addAll(0, pinnedList)
                    }
                }
            }
            // An empty or null SDK result resumes with an empty list, which callers can read as
            // the end of paging.
            continuation.resume(conversationsList)
        }

        override fun onError(code: Int, msg: String?) {
            // The SDK code and message are dropped, so the caller of getConversationListSuspend
            // sees only this IllegalStateException.
            continuation.resumeWithException(IllegalStateException("获取数据失败"))
        }
    }

    /**
     * 获取系统通知列表
     */
    @SuppressLint("CheckResult")
    fun getNotificationList(
        kind: String,
        successCallback: (List<Conversation>) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        // The request runs on the IO scheduler and both handlers run on the main thread, and the
        // Disposable from subscribe is not kept, so the caller cannot cancel it.
        ApiClient.ApiServiceFactory.create(GroupChatApi::class.java).listMessages(kind)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { response ->
                    val conversationList = ArrayList<Conversation>()
                    // The mapping matches getAllNotificationList, and a non-200 state still goes
                    // to successCallback with an empty list rather than to errorCallBack.
                    if (response.state == 200) {
                        val messageNoticeBean = response.data
                        val list = messageNoticeBean.notices
                        if (list?.isNotEmpty() == true) {
                            for (bean in list) {
                                val noticeConversation = SystemConversation()
                                noticeConversation.systemNoticeBean = bean
                                noticeConversation.identify = bean.kind_str ?: ""
                                noticeConversation.category = bean.category ?: ""
                                noticeConversation.iconUrl = bean.icon ?: ""
                                noticeConversation.route = bean.icon_route
                                noticeConversation.lastMsgContent = bean.last_message ?: ""
                                conversationList.add(noticeConversation)
                            }
                        }
                    }
                    successCallback.invoke(conversationList)
                },
                Consumer { throwable ->
                    errorCallBack.invoke("接口数据异常")

                }
            )
    }

    /**
     * 获取未读消息总数
     */
    fun getTotalUnreadMessageCount2(successCallback: (Long) -> Unit) {

        // Only successful lookups reach successCallback, because UnreadCountCallback ignores
        // errors.
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(UnreadCountCallback(successCallback))
    }

    class UnreadCountCallback(private val unreadCallback: (Long) -> Unit) : V2TIMValueCallback<Long> {
        override fun onSuccess(result: Long) {

            unreadCallback.invoke(result)
        }

        /**
         * Failures are swallowed, so on error the caller's lambda is simply never called.
         */
        override fun onError(code: Int, msg: String?) {

        }

    }

    /**
     * 添加会话监听器
     */
    fun addConversationListener2(
        onConversationChangedCallback: (List<Conversation>) -> Unit,
        onNewConversationCallback: (List<Conversation>) -> Unit, totalUnreadCallBack: (Long) -> Unit
    ): ConversationListener {
        // Each call registers another listener, so the callbacks fire once for every registration;
        // the caller removes the one returned.
        val listener = ConversationListener(
            onConversationChangedCallback,
            onNewConversationCallback, totalUnreadCallBack
        )
        V2TIMManager.getConversationManager().addConversationListener(listener)
        return listener
    }

    /**
     * Converts SDK listener events into Conversation lists, and also passes total unread counts
     * through unchanged.
     */
    class ConversationListener(
        private val onConversationChangedCallback: (List<Conversation>) -> Unit,
        private val onNewConversationCallback: (List<Conversation>) -> Unit,
        private val totalUnreadCallBack: (Long) -> Unit

    ) : V2TIMConversationListener() {
        override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {

            totalUnreadCallBack.invoke(totalUnreadCount)
        }

        override fun onConversationChanged(conversationList: List<V2TIMConversation>?) {

            // A null or empty change list produces no callback.
            if (conversationList.isNullOrEmpty()) {
                return
            }
            val uiConversations: MutableList<Conversation> =
                ArrayList<Conversation>()
            for (conversation in conversationList) {
                val uiConversation = NormalConversation(conversation)
                // Unlike the paging paths, createMessage is called here even when lastMessage is
                // null, so the result for that case depends on MessageFactory.
                uiConversation.lastMessage =MessageFactory.createMessage(conversation.lastMessage)

                uiConversations.add(uiConversation)
            }

            // Changed conversations are passed on unsorted and are not written into
            // ConversationStore.
            onConversationChangedCallback.invoke(uiConversations)
        }

        override fun onNewConversation(conversationList: List<V2TIMConversation>?) {

            // A null or empty list of new conversations produces no callback.
            if (conversationList.isNullOrEmpty()) {
                return
            }

            val uiConversations: MutableList<Conversation> =
                ArrayList<Conversation>()
            for (conversation in conversationList) {
                val uiConversation = NormalConversation(conversation)
                uiConversation.lastMessage =MessageFactory.createMessage(conversation.lastMessage)

                uiConversations.add(uiConversation)
                // The same instance goes both into the callback list and, if pinned, into the
                // store, so later changes to it show up in both places.
                if (conversation.isPinned) {
                    //置顶会话则加到默认列表
                    ConversationStore.conversations.add(uiConversation)
                }
            }

            onNewConversationCallback.invoke(uiConversations)
        }

    }


    /**
     * 置顶/取消置顶会话
     */
    fun pinConversation2(
        conversationId: String,
        isPinned: Boolean,
        successCallback: (String) -> Unit,
        errorCallBack: (String) -> Unit
    ) {

        // isPinned true pins the conversation and false unpins it, and both outcomes are reported
        // through PinCallback.
        V2TIMManager.getConversationManager().pinConversation(
            conversationId,
            isPinned, PinCallback(successCallback, errorCallBack)
        )
    }

    class PinCallback(
        private val successCallback: (String) -> Unit,
        private val errorCallback: (String) -> Unit
    ) : V2TIMCallback{
        override fun onError(code: Int, msg: String?) {
            // A null or empty msg gives no error callback, matching the other SDK callbacks here.
            if (StringUtils.isNotEmpty(msg)) {
                errorCallback.invoke(msg!!)
            }
        }

        override fun onSuccess() {
            successCallback.invoke("成功")
        }

    }

    /**
     * 添加消息监听
     */
    fun addRevokeListener(revokeCallBack : () -> Unit){

        // The listener instance is neither returned nor stored, so this repository offers no way
        // to remove it, and every call registers one more listener.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(
            RevokeListener(revokeCallBack)
        )}

    class RevokeListener(private val revokeCallback: () -> Unit) : V2TIMAdvancedMsgListener() {
        /**
         * The revoked message ID is not passed on, so callers learn only that some message was
         * revoked.
         */
        override fun onRecvMessageRevoked(msgID: String?) {

            revokeCallback.invoke()
        }

    }
}
