package dnsservice

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * The HTTP DNS engine's memory cache: lists kept by key, read through a loader (the database) on a
 * miss.
 */
class HttpDnsService private constructor(val executor: ExecutorService) {
    private val cache = ConcurrentHashMap<String, List<Any>>()

    fun getDnUnitCache(): MutableMap<String, List<Any>> = cache

    /** A read of the cache that falls back to [loader] and keeps what it gives, unless empty. */
    fun <T> withLoader(loader: () -> List<T>) = Query(loader)

    fun <T> queryCache(loader: () -> List<T>) = Query(loader)

    inner class Query<T>(private val loader: () -> List<T>) {
        private var key = ""

        fun forKey(key: String) = apply { this.key = key }

        @Suppress("UNCHECKED_CAST")
        fun get(): List<T> {
            (cache[key] as List<T>?)?.let { return it }
            return loader().also { if (it.isNotEmpty()) cache[key] = it as List<Any> }
        }
    }

    companion object {
        fun create(executor: ExecutorService) = HttpDnsService(executor)
    }
}
