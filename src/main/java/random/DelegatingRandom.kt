/*
 * Adapts a java.util.Random to kotlin.random.Random by forwarding every overridden call to
 * whatever delegate() returns. Subclasses decide which generator that is on each call.
 */
package random

import java.util.Random as JavaRandom
import kotlin.random.Random

internal abstract class DelegatingRandom : Random() {
    abstract fun delegate(): JavaRandom

    /**
     * Draws a full 32-bit int and keeps only its top bitCount bits.
     */
    override fun nextBits(bitCount: Int): Int = takeUpperBits(delegate().nextInt(), bitCount)

    override fun nextBoolean(): Boolean = delegate().nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        delegate().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = delegate().nextDouble()

    override fun nextFloat(): Float = delegate().nextFloat()

    override fun nextInt(): Int = delegate().nextInt()

    override fun nextInt(until: Int): Int = delegate().nextInt(until)

    override fun nextLong(): Long = delegate().nextLong()
}
