package app.kotlin.support

/**
 * Simple alias for constructing [Pair] instances using less characters
 */
internal inline infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
