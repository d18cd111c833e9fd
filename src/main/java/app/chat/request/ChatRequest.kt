/*
 * Immutable carrier for a name, checked state, tag and ActionListener.
 */
package app.chat.request

import listener.ActionListener

class ChatRequest(
    val name: String?,
    val checked: Boolean,
    val tag: String?,
    val listener: ActionListener)
