package app.chat.request

import app.chat.callback.ExtraListener

class ChatExtraRequest(
    val name: String?,
    val checked: Boolean,
    val tag: String?,
    val listener: ExtraListener,
    val extra: String?)
