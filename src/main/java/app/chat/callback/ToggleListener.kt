/*
 * Callback pair for a toggle, each receiving a boolean value.
 */
package app.chat.callback

interface ToggleListener {
    fun onSwitchOn(value: Boolean)
    fun onSwitchOff(value: Boolean)
}
