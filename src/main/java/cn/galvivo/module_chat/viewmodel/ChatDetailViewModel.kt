/*
 * Connects one chat screen to the chat repository and IMApi. Each public method starts a request
 * or registers a listener, and every result is posted to its own LiveData, while new incoming
 * messages go out through a shared flow. History is reversed here so the screen gets it oldest
 * first, and most failures are posted as text to customMessageLive. Coroutine work runs in
 * viewModelScope and is cancelled when the view model is cleared, but listeners stay until
 * unregisterListeners is called.
 */
package cn.galvivo.module_chat.viewmodel

import account.AccountManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiClient
import app.chat.api.ChatApiService
import app.chat.callback.MessageListener
import app.ui.IMApi
import cn.galvivo.module_chat.bean.ChatRoomBean
import cn.galvivo.module_chat.bean.Conversation
import cn.galvivo.module_chat.bean.GroupIdInfo
import cn.galvivo.module_chat.bean.NormalConversation
import cn.galvivo.module_chat.bean.message.Message
import cn.galvivo.module_chat.bean.message.MessageFactory
import cn.galvivo.module_chat.reposity.ChatDetailRepository
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMGroupAtInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * State of one chat screen (one-to-one or group). The SDK returns history newest first; the lists
 * handed to the screen are oldest first, the order the chat shows them in.
 */
class ChatDetailViewModel(private val repository: ChatDetailRepository = ChatDetailRepository()) : ViewModel() {

    /**
     * chatInfo, groupExtension and silenceInfo hold the same server chat-room type. They are kept
     * separate so an observer knows which request the data answers.
     */
    val chatInfo = MutableLiveData<ChatRoomBean?>()
    val groupExtension = MutableLiveData<ChatRoomBean?>()
    val silenceInfo = MutableLiveData<ChatRoomBean?>()
    val messageListLive = MutableLiveData<List<Message>>()
    val groupMessagesLive = MutableLiveData<List<Message>>()
    val loadMoreMessagesLive = MutableLiveData<List<Message>>()
    val newerMessagesLive = MutableLiveData<List<Message>>()
    val contextMessagesLive = MutableLiveData<List<Message>>()
    val atInfoErrorLive = MutableLiveData<String>()
    val groupAtInfoLive = MutableLiveData<V2TIMGroupAtInfo>()
    val conversation = MutableLiveData<Conversation>()
    val selfMemberInfo = MutableLiveData<List<V2TIMGroupMemberInfo>>()
    val selfMemberChangeInfo = MutableLiveData<List<V2TIMGroupMemberChangeInfo>>()
    val locatedMessage = MutableLiveData<Message?>()
    val foundMessage = MutableLiveData<V2TIMMessage>()
    val forwardedMessageLive = MutableLiveData<Message>()
    val sentMessageLive = MutableLiveData<Message?>()
    /**
     * Written both by the message listener's text callback and by a successful revokeMessage, so
     * an observer receives ids from both.
     */
    val receivedMsgId = MutableLiveData<String>()
    val deletedMessageLive = MutableLiveData<Message>()
    val friendBlackListLive = MutableLiveData<List<V2TIMFriendInfo>?>()
    val clearHistoryResultLive = MutableLiveData<String>()
    val customMessageLive = MutableLiveData<String>()
    val blackListResultLive = MutableLiveData<String>()
    val groupInfoLive = MutableLiveData<V2TIMGroupInfo?>()
    val userInfoLive = MutableLiveData<V2TIMUserFullInfo?>()

    /**
     * Replay is 0, so a message that arrives with no collector is dropped. tryEmit never suspends,
     * and under the default overflow rule it fails once 64 messages are waiting for a slow
     * collector.
     */
    private val newMessages = MutableSharedFlow<Message>(extraBufferCapacity = 64)
    /** Messages of this chat that arrive while it is open. */
    val newMessageStream: SharedFlow<Message> = newMessages

    fun registerMessageListener(chatId: String) {
        repository.registerNewMessageListener(object : MessageListener {
            override fun onText(t: String) {
                receivedMsgId.value = t
            }

            override fun onMessage(m: Message) {
                // tryEmit is used because this callback cannot suspend, and its false result is
                // not checked.
                newMessages.tryEmit(m)
            }
        }, chatId)
    }

    fun registerConversationListener(groupId: String) {
        repository.registerConversationListener(groupId) { conversation.value = it }
    }

    /** Kicked or leaving members, and member changes (mute), of the groups of the user. */
    fun registerGroupListener(groupId: String) {
        // Kick and leave lists are posted as they come. Member changes are posted only when one of
        // them is the logged-in user, with ids compared as strings.
        repository.registerGroupListener(groupId, { selfMemberInfo.value = it }, { list ->
            if (list.any { it.userID == AccountManager.userId.toString() }) {
                selfMemberChangeInfo.value = list
            }
        })
    }

    fun unregisterListeners() {
        repository.removeAllListeners()
    }

    fun loadC2CHistory(userId: String, count: Int, lastMessage: V2TIMMessage?, loadMore: Boolean) {
        // For example, [m3, m2, m1] is posted as [m1, m2, m3]. loadMore decides whether the
        // older-page LiveData or the full-list one receives it.
        repository.loadC2CHistory(userId, count, lastMessage, { list ->
            if (loadMore) {
                loadMoreMessagesLive.value = list.reversed()
            } else {
                messageListLive.value = list.reversed()
            }
        }, { customMessageLive.value = it })
    }

    fun loadGroupHistoryMessages(groupId: String, count: Int, lastMessage: V2TIMMessage?, loadMore: Boolean) {
        // Works like the one-to-one load, with a third callback: its list, when not null, goes
        // reversed to groupMessagesLive.
        repository.loadGroupHistory(groupId, count, lastMessage, { list ->
            if (loadMore) {
                loadMoreMessagesLive.value = list.reversed()
            } else {
                messageListLive.value = list.reversed()
            }
        }, { customMessageLive.value = it }, { origin ->
            if (origin != null) {
                groupMessagesLive.value = origin.reversed()
            }
        })
    }

    /** The messages after lastMessage, for a list that was cut at an @ message. */
    fun loadNewerMessage(groupId: String, count: Int, lastMessage: Message) {
        viewModelScope.launch {
            // The newer page is posted in the order the repository returns it, with no reversing.
            val list = repository.loadHistoryMessages(groupId, count, lastMessage,
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG)
            newerMessagesLive.value = list
        }
    }

    /** count messages before and after message, with message between them. */
    fun loadFrontAndBackMsg(groupId: String, count: Int, message: V2TIMMessage) {
        // If the factory does not wrap this element type, the call ends here and nothing is
        // posted.
        val center = MessageFactory.getMessage(message) ?: return
        viewModelScope.launch {
            // The two pages load one after the other in this coroutine. With count 2, an older
            // page [m9, m8] and center m10, the result is [m8, m9, m10] followed by the newer page
            // as returned.
            val older = repository.loadHistoryMessages(groupId, count, center,
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG)
            val newer = repository.loadHistoryMessages(groupId, count, center,
                V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG)
            val list = ArrayList<Message>()
            list.addAll(older.reversed())
            list.add(center)
            list.addAll(newer)
            contextMessagesLive.value = list
        }
    }

    fun locateMessageBySeq(groupId: String, seq: Long) {
        // A failure posts null, and so does a fetched message the factory cannot wrap.
        repository.fetchLatestMessage(groupId, seq, { locatedMessage.value = MessageFactory.getMessage(it) },
            { locatedMessage.value = null })
    }

    fun findMessages(ids: List<String>) {
        // Results go to foundMessage, and failures go as text to customMessageLive.
        repository.findMessagesById(ids, { foundMessage.value = it }, { customMessageLive.value = it })
    }

    /**
     * The group conversation, for the receive option, and its first unread @ mention; with none,
     * atInfoErrorLive tells the screen so (it then marks the chat read).
     */
    fun loadGroupConversation(groupId: String) {
        // A group's conversation id is its group id with a group_ prefix, so 42 becomes group_42.
        // A null conversation and an empty @ list both report through atInfoErrorLive, and only
        // the first @ entry is used.
        repository.fetchConversation("group_$groupId", { v2Conversation ->
            if (v2Conversation == null) {
                atInfoErrorLive.value = "no conversation"
                return@fetchConversation
            }
            conversation.value = NormalConversation(v2Conversation)
            val atInfos = v2Conversation.groupAtInfoList
            if (atInfos.isNullOrEmpty()) {
                atInfoErrorLive.value = "no @ message"
            } else {
                groupAtInfoLive.value = atInfos[0]
            }
        }, { atInfoErrorLive.value = it })
    }

    fun loadGroupInfo(groupId: String) {
        IMApi.getGroupInfo(groupId) { groupInfoLive.value = it }
    }

    fun loadUserInfo(userId: String) {
        IMApi.getUserInfo(userId) { userInfoLive.value = it }
    }

    /** The chat's buttons and send check for a one-to-one chat with talkUserId. */
    fun getAllChatInfo(userId: String, kind: String?, talkUserId: String) {
        // A null kind is sent as an empty string. Only state 200 posts data; any other state, or a
        // thrown exception, leaves chatInfo as it was.
        viewModelScope.launch {
            try {
                val response = repository.requestChatRoomInfo(userId, kind ?: "", talkUserId)
                if (response.state == 200) {
                    chatInfo.value = response.data
                }
            } catch (e: Exception) {
            }
        }
    }

    /** groupId is the server's group id. */
    fun loadGroupExtensionInfo(groupId: String) {
        // Makes the same request as loadSilenceInfo; only the LiveData that receives the result
        // differs.
        viewModelScope.launch {
            try {
                val response = repository.fetchChatRoom(groupId)
                if (response.state == 200) {
                    groupExtension.value = response.data
                }
            } catch (e: Exception) {
            }
        }
    }

    /** The user's mute state in the group, after a member change. */
    fun loadSilenceInfo(groupId: String) {
        viewModelScope.launch {
            try {
                val response = repository.fetchChatRoom(groupId)
                if (response.state == 200) {
                    silenceInfo.value = response.data
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Marks the group notice visited. */
    fun setHistoryLimit(noticeId: Int) {
        repository.groupNoticeClick(noticeId)
    }

    /** The welcome button of a new member. */
    fun dealGroupWelcome(groupId: String) {
        viewModelScope.launch {
            try {
                val response = ApiClient.create(ChatApiService::class.java).welcomeNewUser(GroupIdInfo(groupId))
                // Only a non-200 state reports, using the server's msg. Success posts nothing, so
                // the screen gets no confirmation.
                if (response.state != 200) {
                    customMessageLive.value = response.msg
                }
            } catch (e: Exception) {
            }
        }
    }

    /** The ice-break button of a diary card in the group. */
    fun dealMessageWelcome(groupId: String, quanId: String?) {
        viewModelScope.launch {
            try {
                // quanId may be null and is passed unchanged as the second GroupIdInfo argument.
                val response = ApiClient.create(ChatApiService::class.java).startIceBreaking(GroupIdInfo(groupId, quanId))
                if (response.state != 200) {
                    customMessageLive.value = response.msg
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Chat type 1 sends to user id, any other to group id. */
    fun sendMessage(message: Message, id: String, isForward: Boolean, chatType: Int) {
        // Example: chatType 1 with id u7 sends to user u7, while chatType 2 with id 55 sends to
        // group 55. A failure posts the message to sentMessageLive just as a plain successful send
        // does, and adds the error text to customMessageLive. A forwarded success goes to
        // forwardedMessageLive instead.
        IMApi.sendMessage2(
            message.message,
            receiver = if (chatType == 1) id else null,
            groupID = if (chatType == 1) null else id,
            errorCallBack = { _, desc ->
                sentMessageLive.value = message
                customMessageLive.value = desc
            },
            successCallBack = {
                if (isForward) {
                    forwardedMessageLive.value = message
                } else {
                    sentMessageLive.value = message
                }
            })
    }

    fun revokeMessage(item: V2TIMMessage, message: Message) {
        IMApi.revokeMessage2(item, { receivedMsgId.value = item.msgID }, { customMessageLive.value = it })
    }

    fun deleteLocalAndCloudMessage(messages: List<V2TIMMessage>, message: Message) {
        // The whole list is deleted in one call, but on success only the single message passed in
        // is posted.
        IMApi.deleteMessages2(messages, { deletedMessageLive.value = message }, { customMessageLive.value = it })
    }

    fun loadFriendBlackList() {
        IMApi.getBlackList2({ friendBlackListLive.value = it }, { customMessageLive.value = it })
    }

    fun addBlackList(userIds: List<String>) {
        // Both outcomes post their text to blackListResultLive.
        IMApi.addToBlackList2(userIds, { blackListResultLive.value = it }, { blackListResultLive.value = it })
    }

    fun deleteFromBlackList(userIds: List<String>) {
        IMApi.removeFromBlackList(userIds, { blackListResultLive.value = it }, { blackListResultLive.value = it })
    }

    fun clearC2CHistoryMessage(userId: String) {
        // Success posts the user id rather than a message, so the observer knows which chat was
        // cleared.
        IMApi.clearC2CHistory(userId, { clearHistoryResultLive.value = userId }, { customMessageLive.value = it })
    }
}
