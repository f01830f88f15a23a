/*
 * Holds the two shared executors and picks one by ThreadType. NORMAL_THREAD uses a
 * priority-ordered pool sized from the CPU count; LOADER_THREAD uses a lazily created pool whose
 * core threads may time out.
 */
package com.velvatra.common.thread

import app.thread.BaseExecutor
import app.thread.DefaultExecutor
import app.thread.NamedThreadFactory
import app.thread.PoolParams
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import kotlin.LazyThreadSafetyMode

sealed class ThreadPools {
    companion object {
        /**
         * Half the available processors, but at least 2: 8 cores give 4, which makes the pool
         * parameters 5 and 9.
         */
        private val baseThreadCount =
            Runtime.getRuntime().availableProcessors().div(2).let { if (it < 2) { 2 } else it }

        private val priorityExecutor = DefaultExecutor(
            PoolParams(
                baseThreadCount + 1,
                baseThreadCount * 2 + 1,
                10
            ), NamedThreadFactory(),
            PriorityBlockingQueue(16)
        )

        val lazyPriorityExecutor: DefaultExecutor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DefaultExecutor(
                PoolParams(5, 128, 1),
                NamedThreadFactory(),
                LinkedBlockingQueue(16)
            )
        }

        fun getExecutor(threadType: ThreadType): BaseExecutor {
            // This when has no else branch, so a new ThreadType constant needs a branch here
            // before it compiles.
            return when (threadType) {
                ThreadType.NORMAL_THREAD -> priorityExecutor
                ThreadType.LOADER_THREAD -> {
                    // This is set again on every LOADER_THREAD lookup, and each call sets the same
                    // value.
                    lazyPriorityExecutor.allowCoreThreadTimeOut(true)
                    lazyPriorityExecutor
                }
            }
        }
    }
}
