/*
 * Runs a block on the main thread after a delay, with the wait done off the main thread;
 * cancelling the scope cancels the pending block.
 */
package com.velvatra.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineUtil {
    @JvmStatic
    fun launchDelay(scope: CoroutineScope, delayMillis: Long, block: (CoroutineScope) -> Unit) {
        scope.launch(Dispatchers.Default) {
            delay(delayMillis)
            withContext(Dispatchers.Main) {
                block(this)
            }
        }
    }
}
