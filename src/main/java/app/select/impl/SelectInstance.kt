package app.select.impl

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.DisposableHandle

/**
 * A select instance whose clauses can try to select it.
 */
interface SelectInstance<in R> {
    /**
     * The context of this select.
     */
    public val context: CoroutineContext

    /**
     * Tries to atomically select this instance by selecting one of the clauses.
     */
    public fun trySelect(
        clauseObject: Any,
        result: Any?
    ): Boolean

    /**
     * Stores the given handle for this select.
     */
    public fun disposeOnCompletion(disposableHandle: DisposableHandle)
}
