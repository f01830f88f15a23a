/*
 * Builds two shared thread pools sized from the processor count and hands one out by ThreadType.
 * The normal pool is created when the companion object initializes. The loader pool is created
 * lazily, only once, even if several threads call at the same time.
 */
package com.velvatra.common.thread

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue

class ExecutorFactory {
    companion object {
        /**
         * For example, 8 processors give CPU_COUNT 4, a core size of 4, a max size of 5 and a
         * loader size of 9; 2 processors give a core size of 2.
         */
        private val CPU_COUNT: Int = Runtime.getRuntime().availableProcessors() / 2
        val CORE_POOL_SIZE: Int = if (CPU_COUNT < 2) 2 else CPU_COUNT
        private val MAX_POOL_SIZE: Int = CORE_POOL_SIZE + 1
        val MAX_LOADER_POOL_SIZE: Int = CORE_POOL_SIZE * 2 + 1
        private val normalExecutor: CustomThreadPool =
            CustomThreadPool(
                ExecutorParams(MAX_POOL_SIZE, MAX_LOADER_POOL_SIZE, 10),
                ExecutorRejectHandler(),
                PriorityBlockingQueue<Runnable>(16)
            )

        private val loaderExecutorLazy: Lazy<CustomThreadPool> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                CustomThreadPool(
                    ExecutorParams(5, 128, 1),
                    ExecutorRejectHandler(),
                    LinkedBlockingQueue<Runnable>(16)
                )
            }
        private val loaderExecutor by loaderExecutorLazy


        fun getExecutor(type: ThreadType): ThreadExecutor {
            return when (type) {
                ThreadType.NORMAL_THREAD -> normalExecutor
                ThreadType.LOADER_THREAD -> {
                    // Runs on every loader request, before the pool is returned.
                    getLoaderExecutor().allowCoreThreadTimeOut(true)
                    getLoaderExecutor()
                }
            }
        }

        fun getLoaderExecutor() = loaderExecutor

    }
}
