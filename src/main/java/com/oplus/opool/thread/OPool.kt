/*
 * Builds named thread pools: a Builder collects a pool type, sizes, a name and an optional thread
 * factory. build() passes these to createExecutor, then wraps the resulting ExecutorService, the
 * name and an optional extra Executor in an OPool. Each Builder gets its default name from a
 * counter shared by all builders.
 */
package com.oplus.opool.thread

import app.thread2.PriorityThreadFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class OPool private constructor(val name: String, val service: ExecutorService, val executor: Executor?) {
  override fun toString(): String {
    // For example, the name "OPool-1" with a type 0 pool prints "OPool-1::ThreadPoolExecutor".
    return "$name::${service.javaClass.simpleName}"
  }

  companion object

  class Builder(val poolType: Int) {
    private var poolName: String
    private var threadFactory: ThreadFactory? = null
    var minSize: Int
    var maxSize: Int
    var executor: Executor? = null

    companion object {
      // 静态计数器
      @Volatile
      private var builderCount: Int = 0

      @JvmStatic
      fun create(): Builder {
        // Type 2 with size 1 gives a single-thread executor.
        return Builder(2, 1)
      }
    }

    init {
      // The counter is incremented under the companion lock, so concurrent builders never share a
      // number; the third builder made is named "OPool-3".
      val number = synchronized(Companion) { ++builderCount }
      poolName = "OPool-$number"
      minSize = 1
      maxSize = 1
    }

    /**
     * The init block runs first, so these assignments replace its default of 1 for both sizes.
     */
    private constructor(poolType: Int, size: Int) : this(poolType) {
      minSize = size
      maxSize = size
    }

    fun build(): OPool {
      // Without a custom factory, threads come from a PriorityThreadFactory whose thread names are
      // prefixed with the pool name.
      return OPool(
        poolName,
        createExecutor(
          poolType,
          minSize,
          maxSize,
          threadFactory ?: PriorityThreadFactory(5) {
            "$poolName-$it"
          }
        ),
        executor = executor
      )
    }

    @Synchronized
    fun createExecutor(
      poolType: Int,
      minSize: Int,
      maxSize: Int,
      threadFactory: ThreadFactory
    ): ExecutorService {
      return when (poolType) {
        // cached: threads created on demand and dropped after 60s idle
        0 -> {
          ThreadPoolExecutor(
            minSize,
            maxSize,
            60L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            threadFactory
          )
        }

        // Fixed and scheduled pools use only minSize, so maxSize matters only for type 0; an
        // unknown type falls back to a single thread.
        1 -> Executors.newFixedThreadPool(minSize, threadFactory)
        2 -> Executors.newSingleThreadExecutor(threadFactory)
        3 -> Executors.newScheduledThreadPool(minSize, threadFactory)
        else -> Executors.newSingleThreadExecutor(threadFactory)
      }
    }

    fun setThreadFactory(threadFactory: ThreadFactory): Builder {
      this.threadFactory = threadFactory
      return this
    }

    fun setName(name: String): Builder {
      poolName = name
      return this
    }

  }
}
