/*
 * Immutable request like ChatRequest, with an extra nullable string added.
 */
package app.chat.request

import listener.ActionListener

class ChatExtraRequest(
    val name: String?,
    val checked: Boolean,
    val tag: String?,
    val listener: ActionListener,
    val extra: String?)
