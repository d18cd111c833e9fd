/*
 * Declared as a fun interface, so Kotlin lambdas convert to it directly.
 */
package callback

/** A one-argument callback returning R (the adapters use it for item clicks and selections). */
fun interface UnitCallback<P, R> {
    fun invoke(value: P): R
}
