/*
 * Callback pair that reports start and stop lifecycle transitions.
 */
package app.chat.callback

interface LifecycleListener {
    fun onStart()
    fun onStop()
}
