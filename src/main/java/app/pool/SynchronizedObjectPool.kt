/*
 * Serializes release and acquire of ObjectPool on one private lock, so the duplicate check and the
 * push run as one step.
 */
package app.pool

/**
 * Implementation for [Pool] that uses a lock.
 */
open class SynchronizedObjectPool<T : Any>(maxPoolSize: Int) : ObjectPool<T>(maxPoolSize) {
    private val lock = Any()

    override fun release(instance: T): Boolean = synchronized(lock) {
        super.release(instance)
    }

    override fun acquire(): T? = synchronized(lock) {
        super.acquire()
    }
}
