/*
 * Suspend action that stores one boolean under key in the named private SharedPreferences file and
 * returns the editor used.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.CoroutineScope

/**
 * 写入boolean 配置
 */
class WritePrefAction(
    private val context: Context,
    private val prefsName: String,
    private val key: String,
    private val value: Boolean,
) : suspend (CoroutineScope) -> SharedPreferences.Editor? {
    override suspend fun invoke(scope: CoroutineScope): SharedPreferences.Editor? {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean(key, value)
            // apply() writes to disk in the background; a null preferences object or editor makes
            // the whole result null.
            apply()
        }
    }
}
