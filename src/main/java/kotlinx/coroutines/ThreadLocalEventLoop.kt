package kotlinx.coroutines

import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.commonThreadLocal

/**
 * Each thread has its own slot, so setting or resetting it never affects another thread.
 */
object ThreadLocalEventLoop {
    @JvmField
    val eventLoop: ThreadLocal<EventLoop?> = commonThreadLocal(Symbol("ThreadLocalEventLoop"))

    // Returns the event loop of the current thread, creating and storing one if there is none yet.
    public val currentOrNull: EventLoop
        get() {
            val threadLocal = eventLoop
            return threadLocal.get() ?: createEventLoop().also { threadLocal.set(it) }
        }

    /**
     * Clears only the calling thread's slot; the next currentOrNull read on that thread creates
     * and stores a new loop.
     */
    public fun resetEventLoop() {
        eventLoop.set(null)
    }

    public fun setEventLoop(eventLoop: EventLoop) {
        this.eventLoop.set(eventLoop)
    }
}
