package random

// Joins 26 high bits and 27 low bits into a double in [0, 1)
internal fun combineBitsToDouble(highBits: Int, lowBits: Int): Double {
    // Scales 53 bits by 2^-53. For example, highBits 1 and lowBits 0 give 2^27 / 2^53 = 2^-26.
    return ((highBits.toLong() shl 27) + lowBits) / (1L shl 53).toDouble()
}
