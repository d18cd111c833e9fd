/*
 * Runs a lock-free selection state machine. Clauses race in trySelectInternal, using
 * compare-and-set on STATE_UPDATER to move the volatile state into one selected clause, and
 * cancellation moves it to STATE_CANCELLED. During registration, clause objects that arrive early
 * are collected in an immutable list held in state. Once a continuation is parked in state, the
 * first clause to win the swap stores its result and resumes that continuation. onCancellation,
 * reached through invoke, releases every clause's waiter handle.
 */
package app.select.impl

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancelHandler
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.selects.NO_RESULT
import kotlinx.coroutines.selects.STATE_CANCELLED
import kotlinx.coroutines.selects.STATE_COMPLETED
import kotlinx.coroutines.selects.STATE_REG
import kotlinx.coroutines.selects.TrySelectDetailedResult
import kotlinx.coroutines.selects.tryResume

// ------------------------ core select implementation ------------------------

/**
 * A select instance that keeps its clauses and the state of the selection.
 */
open class SelectBuilderImpl<R> : CancelHandler(), SelectInstance<R>, Waiter {

    /**
     * Being lateinit, reading context before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectContext: CoroutineContext

    /**
     * Stays null until clauses are installed and is cleared again on cancellation; findClause
     * returns null while it is null.
     */
    @JvmField
    var clauses: List<SelectClause<R>>? = null

    // A segment (with [index]) or a disposable handle
    @JvmField
    var waiterHandle: Any? = null

    /**
     * Slot index inside the Segment held in waiterHandle; it has meaning only when waiterHandle is
     * a Segment.
     */
    @JvmField
    var index: Int = 0

    /**
     * Holds the winning clause's value: set just before resuming, reset to null if resuming fails,
     * and set to NO_RESULT on cancellation.
     */
    @JvmField
    var result: Any? = null

    /**
     * The state: [STATE_REG], a list of clause objects, a waiting continuation,
     * the selected clause, [STATE_COMPLETED] or [STATE_CANCELLED].
     */
    @Volatile
    private var state: Any? = null

    /**
     * Records the segment and slot, replacing any DisposableHandle stored earlier.
     */
    override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
        this.waiterHandle = segment
        this.index = index
    }

    override fun disposeOnCompletion(disposableHandle: DisposableHandle) {
        this.waiterHandle = disposableHandle
    }

    /**
     * Only code 0, a successful selection, gives true; re-register, cancelled and already-selected
     * all give false.
     */
    override fun trySelect(clauseObject: Any, result: Any?): Boolean =
        trySelectInternal(clauseObject, result) == 0

    override val context: CoroutineContext
        get() = selectContext

    /**
     * Loops because state may change between the read and the swap. A completed select returns
     * early, so its result survives.
     */
    fun onCancellation(cause: Throwable?) {
        // already completed? then keep the selected value
        while (true) {
            val cur = state
            if (cur === STATE_COMPLETED) return
            if (STATE_UPDATER.compareAndSet(this, cur, STATE_CANCELLED)) break
        }
        // uninstall from all clauses
        val clauses = this.clauses ?: return
        clauses.forEach { it.disposeWaiter() }
        result = NO_RESULT
        this.clauses = null
    }

    /**
     * Matches by reference identity, not equals. If the list is present but lacks the object, it
     * throws rather than returning null.
     */
    fun findClause(clauseObject: Any): SelectClause<R>? {
        val clauses = this.clauses ?: return null
        return clauses.find { it.clauseObject === clauseObject }
                ?: throw IllegalStateException("Clause with object $clauseObject is not found")
    }

    fun trySelectDetailed(clauseObject: Any, result: Any?): TrySelectDetailedResult =
        TrySelectDetailedResult(trySelectInternal(clauseObject, result))

    // Returns 0 when selected, 1 when the clause has to register again, 2 when cancelled, 3 when already selected
    fun trySelectInternal(clauseObject: Any, result: Any?): Int {
        while (true) { // lock-free loop on state
            val cur = state
            if (cur is CancellableContinuation<*>) { // waiting: try to resume with this clause
                val clause = findClause(clauseObject) ?: continue
                // The callback is built before the swap, so it may be created and then dropped
                // when another thread wins.
                val onCancellation = clause.createOnCancellation(this, result)
                // Only the thread that replaces this exact continuation may resume it. Later
                // callers then see a SelectClause and get 3.
                if (STATE_UPDATER.compareAndSet(this, cur, clause)) {
                    @Suppress("UNCHECKED_CAST")
                    val cont = cur as CancellableContinuation<Unit>
                    // Stored before resuming, so it is already in place when the continuation
                    // resumes.
                    this.result = result
                    if (cont.tryResume(onCancellation)) {
                        return 0
                    }
                    // tryResume returned false, so the result is withdrawn and the caller gets 2.
                    this.result = null
                    return 2
                }
                // Lost the race because state changed after it was read, so the loop reads it
                // again.
                continue
            }
            // For example, from STATE_REG clause A arrives: state becomes [A] and A gets 1. Then B
            // arrives: state becomes [A, B] and B also gets 1.
            return when {
                cur == STATE_COMPLETED || cur is SelectClause<*> -> { // already selected
                    3
                }
                cur == STATE_CANCELLED -> { // already cancelled
                    2
                }
                cur == STATE_REG -> { // still registering: remember the clause object
                    if (STATE_UPDATER.compareAndSet(this, cur, listOf(clauseObject)))
                        1
                    else
                        continue
                }
                cur is List<*> -> { // adds clauseObject to the state
                    // cur + clauseObject builds a new list, so a list another thread read is never
                    // mutated.
                    if (STATE_UPDATER.compareAndSet(this, cur, cur + clauseObject))
                        1
                    else
                        continue
                }
                else -> throw IllegalStateException("Unexpected state: $cur")
            }
        }
    }

    /**
     * Per-clause record: the identifying object, its parameter, the function that builds a
     * cancellation callback, and the handle used to detach it.
     */
    class SelectClause<R> {
        @JvmField var clauseObject: Any? = null
        @JvmField var param: Any? = null
        @JvmField var registerFunction: ((SelectInstance<*>, Any?, Any?) -> ((Throwable) -> Unit))? = null
        @JvmField var waiterHandle: Any? = null // DisposableHandle or Segment
        @JvmField var index: Int = 0

        /**
         * Returns null when no registerFunction is set; otherwise passes it the select, this
         * clause's param and the selected result.
         */
        fun createOnCancellation(select: SelectInstance<*>, result: Any?): ((Throwable) -> Unit)? =
            registerFunction?.invoke(select, param, result)

        /**
         * Detaches according to the handle's kind: a Segment cancels the slot at index, and a
         * DisposableHandle is disposed. A null handle does nothing.
         */
        fun disposeWaiter() {
            when (val waiter = waiterHandle) {
                is Segment<*> -> waiter.onCancellation(index, null)
                is DisposableHandle -> waiter.dispose()
            }
        }
    }

    override fun invoke(cause: Throwable?) = onCancellation(cause)

    companion object {
        // Reflective updater on the private volatile field; the string "state" must match the
        // property name.
        @JvmField
        val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SelectBuilderImpl::class.java, Any::class.java, "state")
    }
}
