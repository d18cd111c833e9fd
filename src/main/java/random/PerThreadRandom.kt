/*
 * Supplies DelegatingRandom with a lazily created java.util.Random per calling thread, so threads
 * never share generator state.
 */
package random

import java.util.Random

internal class PerThreadRandom : DelegatingRandom() {
    // One java.util.Random instance per thread
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun delegate(): Random = implStorage.get()
}
