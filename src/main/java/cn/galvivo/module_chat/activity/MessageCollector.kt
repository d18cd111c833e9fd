/*
 * Collects a flow into the chat detail screen: each emitted value is cast to Message, gets its
 * time flag from the adapter's last message (or null for an empty list), is appended, scrolled
 * into view and tracked.
 */
package cn.galvivo.module_chat.activity

import cn.galvivo.module_chat.bean.message.ImageMessage
import cn.galvivo.module_chat.bean.message.Message

import kotlinx.coroutines.flow.FlowCollector

class MessageCollector<T>(val activity: MyChatDetailActivity) : FlowCollector<T> {
    suspend fun handleMessage(message: Message) {
        // The time label depends on the last message already in the list.
        if (activity.contentAdapter.messages.isNullOrEmpty()) {
            message.setHasTime(null)
        } else {
            message.setHasTime(activity.contentAdapter.messages?.get(activity.contentAdapter.messages!!.size - 1)?.message)
        }
        activity.contentAdapter.addMessage(message)
        activity.scrollToLatest(message.isSelf, true)
        activity.trackChatOpen(activity.groupId ?: "", activity.chatType)
        if (message is ImageMessage) {
            activity.scrollToLatest(message.isSelf, false, 1500)
        }
    }

    override suspend fun emit(value: T) {
        // An emitted value that is not a Message throws ClassCastException here, whatever T is
        // declared as.
        handleMessage(value as Message)
    }
}
