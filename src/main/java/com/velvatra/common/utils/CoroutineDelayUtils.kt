package com.velvatra.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Util for launching with a delay
 */
object CoroutineDelayUtils {

    /**
     * Launches a coroutine task after a specified delay time, and executes it on the main thread.
     *
     * @param scope Coroutine scope.
     * @param timeMillis The delay time in milliseconds.
     * @param block Task that has to be executed after the delay time.
     */
    @JvmStatic
    fun launchDelayed(scope: CoroutineScope, timeMillis: Long, block: CoroutineScope.() -> Unit) {
        // The delay runs on Default and only the block runs on Main. If the scope is cancelled
        // before the delay ends, the block never runs.
        scope.launch(Dispatchers.Default) {
            kotlinx.coroutines.delay(timeMillis)
            withContext(Dispatchers.Main) {
                block()
            }
        }
    }
}
