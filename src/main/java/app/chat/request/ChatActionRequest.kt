/*
 * Immutable carrier for a name, checked state, tag and ResponseListener.
 */
package app.chat.request

import listener.ResponseListener

class ChatActionRequest(
    val name: String?,
    val checked: Boolean,
    val tag: String?,
    val listener: ResponseListener)
