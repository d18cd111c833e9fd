/*
 * A fixed-capacity stack of reusable instances. release pushes and acquire pops the most recent
 * one, returning null when empty. A full pool returns false and keeps nothing.
 */
package graphics

open class ObjectPool<T : Any>(maxSize: Int) {
    private val pool: Array<Any?>
    private var size = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxSize)
    }

    open fun acquire(): T? {
        return if (size > 0) {
            --size
            val last = pool[size]
            pool[size] = null
            @Suppress("UNCHECKED_CAST")
            last as T
        } else {
            null
        }
    }

    /**
     * This matches by identity (===), not equals, with a linear scan over the filled slots.
     */
    operator fun contains(o: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === o) return true
        }
        return false
    }

    open fun release(instance: T): Boolean {
        // Releasing an instance twice throws IllegalStateException instead of storing duplicates.
        check(!contains(instance)) { "Already in the pool!" }
        return if (size < pool.size) {
            pool[size] = instance
            ++size
            true
        } else {
            false
        }
    }
}
