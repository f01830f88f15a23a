/*
 * Runs WritePrefAction under a 300 ms withTimeout budget and returns its editor.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/**
 * 写入boolean 配置，300ms超时
 */
class WritePrefDelayedAction(
    private val context: Context,
    private val prefsName: String,
    private val key: String,
    private val value: Boolean,
) : suspend (CoroutineScope) -> SharedPreferences.Editor? {
    override suspend fun invoke(scope: CoroutineScope): SharedPreferences.Editor? {
        // Exceeding the budget throws TimeoutCancellationException to the caller instead of
        // returning the editor.
        return withTimeout(300L){
            WritePrefAction(context, prefsName, key, value)(this)
        }
    }
}
