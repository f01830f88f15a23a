/*
 * Runs ReadBooleanPrefAction under a 300 ms withTimeout budget; the boolean reaches the caller
 * only through the shared result ref.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.content.SharedPreferences

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

/**
 * 读取boolean 配置，300ms超时
 */
class ReadBooleanPrefDelayedAction(
    private val context: Context,
    private val prefsName: String,
    private val result: Ref.BooleanRef,
    private val key: String,
    private val defaultValue: Boolean,
) : suspend (CoroutineScope) -> SharedPreferences? {
    override suspend fun invoke(scope: CoroutineScope): SharedPreferences? {
        // On timeout, TimeoutCancellationException is thrown and result holds whatever it had
        // before unless the read already finished.
        return withTimeout(300L) {
            ReadBooleanPrefAction(context, prefsName, result, key, defaultValue)(this)
        }
    }
}
