/*
 * Suspend action that wipes every key in the named private SharedPreferences file when invoked.
 */
package com.velvatra.thumbnail

import android.content.Context

import kotlinx.coroutines.CoroutineScope

/**
 * 清除SharedPrefs
 */
class ClearPrefsAction(
    private val context: Context,
    private val prefsName: String,
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // Yields null if any step gives null; apply() writes the cleared state to disk in the
        // background.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }
}
