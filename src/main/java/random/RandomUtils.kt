/*
 * Argument checks and bit helpers for the random code. Each range check throws
 * IllegalArgumentException with a shared message when until is not greater than from.
 */
package random

internal fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { emptyRangeMessage(from, until) }
}

internal fun checkRangeInt(from: Int, until: Int) {
    require(until > from) { emptyRangeMessage(from, until) }
}

internal fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { emptyRangeMessage(from, until) }
}

internal fun emptyRangeMessage(from: Any, until: Any): String {
    return "Random range is empty: [$from, $until)."
}

/**
 * Position of the highest set bit: 8 gives 3, 9 gives 3, and 0 gives -1.
 */
internal fun floorLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

// Keeps the top bitCount bits of value; yields 0 when bitCount is 0
internal fun takeUpperBits(value: Int, bitCount: Int): Int {
    // The mask (-bitCount shr 31) is all ones for bitCount 1 to 32 and zero for 0. It is needed
    // because ushr 32 shifts by 0 and would otherwise return value unchanged.
    return (value ushr (32 - bitCount)) and (-bitCount shr 31)
}
