/*
 * Single-method callback for a click that carries no arguments.
 */
package app.chat.callback

interface ClickListener {
    fun onClick()
}
