/*
 * Callback that receives either raw text or a complete Message.
 */
package app.chat.callback

import cn.galvivo.module_chat.bean.message.Message

interface MessageListener {
    fun onText(t: String)
    fun onMessage(m: Message)
}
