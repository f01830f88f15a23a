/*
 * Holds one lazily created, process-wide scheduler for delayed tasks.
 */
package com.oplus.opool.thread.executor

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal class DelayExecutor private constructor() {
  companion object {
    val instance: DelayExecutor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
      DelayExecutor()
    }

  }

  /**
   * The pool is created only on first access of dispatcher, with one core thread at maximum
   * priority.
   */
  val dispatcher: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(1) { runnable ->
      Thread(runnable).apply {
        name = "OPool-Delay-Thread"
        priority = Thread.MAX_PRIORITY
      }
    }
  }


}
