/*
 * Holds process-wide mutable conversation and id lists in one shared singleton.
 */
package cn.galvivo.message.viewmodel

import cn.galvivo.message.bean.Conversation

object ConversationStore {
    val conversations = mutableListOf<Conversation>()
    var ids: MutableList<String> = mutableListOf()
}
