/*
 * Callback that is notified with the Message once it is sent.
 */
package app.chat.callback

import cn.galvivo.module_chat.bean.message.Message

interface MessageSentListener {
    fun onMessageSent(m: Message)
}
