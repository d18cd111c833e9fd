package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * A thread context element that can be copied for a child.
 */
interface ScopedContextElement<S> : ThreadContextElement<S> {
    /**
     * A copy of this [ScopedContextElement] for a child.
     */
    fun copyForChild(): ScopedContextElement<S>

    fun withoutKey(element: CoroutineContext.Element): CoroutineContext
}
