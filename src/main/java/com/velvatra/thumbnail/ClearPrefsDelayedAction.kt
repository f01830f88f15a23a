/*
 * Runs ClearPrefsAction under a 300 ms withTimeout budget, passing the timeout block's scope as
 * its argument.
 */
package com.velvatra.thumbnail

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/**
 * 清除SharedPrefs，300ms超时
 */
class ClearPrefsDelayedAction(
    private val context: Context,
    private val prefsName: String,
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // Exceeding 300 ms makes withTimeout throw TimeoutCancellationException to the caller.
        return withTimeout(300L) {
            ClearPrefsAction(context, prefsName)(this)
        }
    }
}
