/*
 * Fixed-capacity LIFO pool: release pushes onto an array and acquire pops the most recently
 * released instance; a size below 1 is rejected.
 */
package app.pool

import androidx.core.util.Pools.Pool

@Suppress("UNCHECKED_CAST")
open class ObjectPool<T : Any>(maxPoolSize: Int) : Pool<T> {
    init {
        require(maxPoolSize > 0) {
            "The max pool size must be > 0"
        }
    }

    private var size = 0

    private val items: Array<Any?> = Array<Any?>(maxPoolSize, { null })

    override fun release(instance: T): Boolean {
        // Identity scan over the filled slots; releasing an instance already pooled throws
        // IllegalStateException.
        check(!contains(instance)) { "Already in the pool!" }

        if (size < items.size) {
            items[size] = instance
            size++

            return true
        }

        // With the pool full the instance is not kept, and the caller learns so from false.
        return false
    }

    override fun acquire(): T? {
        return if (size > 0) {
            val lastIndex = size - 1
            val lastInstance = items[lastIndex]
            // Clears the slot so the pool holds no reference to a handed-out object.
            items[lastIndex] = null
            size--
            lastInstance as T
        } else {
            null
        }
    }

    protected operator fun contains(element: Any?): Boolean {
        for (i in 0 until size) {
            if (items[i] === element) {
                return true
            }
        }
        return false
    }
}
