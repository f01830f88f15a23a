/*
 * Suspend action that reads one boolean from the named private SharedPreferences file into a
 * caller-supplied Ref.BooleanRef and returns the preferences object.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.content.SharedPreferences

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * 读取boolean 配置
 */
class ReadBooleanPrefAction(
    private val context: Context,
    private val prefsName: String,
    private val result: Ref.BooleanRef,
    private val key: String,
    private val defaultValue: Boolean,
) : suspend (CoroutineScope) -> SharedPreferences? {
    override suspend fun invoke(scope: CoroutineScope): SharedPreferences? {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)?.apply {
            // A missing key stores defaultValue, e.g. defaultValue true gives result.element =
            // true; if the preferences are null, result keeps its old value.
            result.element = getBoolean(key, defaultValue)
        }
    }
}
