/*
 * Describes a callable function declaration with its external, infix, inline, operator and suspend
 * flags.
 */
package descriptors

import app.kotlin.support.Callable

interface FunctionDescriptor<R> : Declaration<R>, Callable<R> {
    val isExternal: Boolean
    val isInfix: Boolean
    val isInline: Boolean
    val isOperator: Boolean
    override val isSuspend: Boolean
}
