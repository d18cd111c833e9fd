/*
 * Stores failures the way kotlin.Result does internally, reaching its internal Failure class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.kotlin.support

/**
 * Wraps the [exception] into a failed result value.
 */
internal fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

/**
 * Throws exception if the result is failure.
 */
internal fun Any?.throwOnFailure() {
    // Any other value, including null, passes without throwing.
    if (this is Result.Failure) throw exception
}
