package com.heytap.nearx.tangramconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/* Stand-in for the cloud-config SDK's schedulers: io() is a background pool, main() the main looper. */
class Scheduler private constructor(private val executor: Executor) {
    fun schedule(task: () -> Unit) = executor.execute(task)

    companion object {
        private val IO = Scheduler(Executors.newCachedThreadPool { Thread(it, "tangram-io").apply { isDaemon = true } })
        private val MAIN by lazy {
            val handler = Handler(Looper.getMainLooper())
            Scheduler { handler.post(it) }
        }

        @JvmStatic
        fun io(): Scheduler = IO

        @JvmStatic
        fun main(): Scheduler = MAIN
    }
}
