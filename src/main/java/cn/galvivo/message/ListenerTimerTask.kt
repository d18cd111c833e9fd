/*
 * Runs the listener on the handler's thread whenever the timer fires this task.
 */
package cn.galvivo.message

import android.os.Handler
import java.util.TimerTask

class ListenerTimerTask(private var handler: Handler, private var listener: () -> Unit) : TimerTask() {

    override fun run() {
        handler.post { listener.invoke() }
    }
}
