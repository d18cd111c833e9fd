/*
 * Attaches a suppressed exception, skipping the case where it is the throwable itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.kotlin.support

import kotlin.internal.IMPLEMENTATIONS

internal fun Throwable.addSuppressed(exception: Throwable) {
    // The check uses identity because Java rejects self-suppression with IllegalArgumentException.
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}
