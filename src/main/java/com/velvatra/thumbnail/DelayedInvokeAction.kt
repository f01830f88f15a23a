/*
 * Suspend action that calls the wrapped block once per invoke and discards its result.
 */
package com.velvatra.thumbnail

import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中执行block
 */
class DelayedInvokeAction(private val block: () -> Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block()
    }
}
