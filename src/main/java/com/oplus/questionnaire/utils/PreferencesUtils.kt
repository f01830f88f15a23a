/*
 * Wraps SharedPreferences access in an object with put, clear and typed get operations, each of
 * which opens the named private preferences file through openPreferences and does its work inside
 * runBlocking with a 300 ms withTimeout. Any exception, timeouts included, is caught and logged,
 * so callers never see a failure: a write is lost and a read falls back to its default. Writes
 * pass through putEditorValue, which picks the editor method from the runtime type of the value
 * and then commits with apply. Reads pass through getValue, which picks the getter from the type
 * of the default, so getInt and getLong always query with a default of the matching type.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import com.velvatra.common.utils.Logger

/**
 * desc   :偏好设置工具类
 */
private const val TAG = "PreferencesUtils"

object PreferenceUtils {
    /**
     * preference 存储
     * @param context 上下文
     * @param preferencesName 名称
     * @param key 键
     * @param value 值
     */
    fun putPreference(
        context: Context,
        preferencesName: String,
        key: String,
        value: Any?
    ) {
        Logger.d(TAG, "put: $preferencesName: [$key, $value]")
        // If openPreferences returns null, the safe calls skip the edit and nothing is written or
        // logged as failed.
        try {
            runBlocking {
                withTimeout(300) {
                    openPreferences(
                        context,
                        preferencesName
                    )?.edit()
                        ?.apply {
                            // The value must be staged on this editor before apply below, because
                            // apply only commits edits already staged.
                            putEditorValue(
                                this,
                                key,
                                value
                            )
                            // Inside the scope function this resolves to Editor.apply, which
                            // updates the in-memory map at once and writes to disk asynchronously.
                            apply()
                        }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "put failed: $preferencesName: [$key, $value], ${e.message}")
        }
    }

    fun clearPreferences(
        context: Context,
        preferencesName: String,
        key: String
    ) {
        Logger.d(TAG, "clear: $preferencesName: [$key]")
        try {
            runBlocking {
                withTimeout(300) {
                    openPreferences(
                        context,
                        preferencesName
                    )?.edit()
                        ?.apply {
                        // Removing stages the deletion so the following apply commits it; a key
                        // that is absent leaves the file unchanged.
                        remove(key)
                        apply()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "clear failed: $preferencesName: [$key], ${e.message}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun putEditorValue(
        editor: SharedPreferences.Editor,
        key: String?,
        value: Any?
    ) {
        // The runtime type picks the method: 3 goes to putInt, but 3.0 (a Double) falls to else
        // and is stored as the string "3.0"; null also falls to else, and putString with null
        // removes the key.
        when (value) {
            is Int -> editor.putInt(
                key,
                value
            )
            is Float -> editor.putFloat(
                key,
                value
            )
            is Boolean -> editor.putBoolean(
                key,
                value
            )
            is Long -> editor.putLong(
                key,
                value
            )
            is Set<*> -> editor.putStringSet(
                key,
                value as Set<String>
            )
            else -> editor.putString(
                key,
                value?.toString()
            )
        }
    }

    /**
     * preference 获取
     * @param context 上下文
     * @param preferencesName 名称
     * @param key 键
     * @param default 默认值
     * @return 值
     */
    @Suppress("UNCHECKED_CAST")
    private fun getValue(
        context: Context,
        preferencesName: String,
        key: String,
        default: Any?,
        isSet: Boolean = false
    ): Any? {
        // Starting from the default keeps the result at the default when openPreferences returns
        // null and the block is skipped.
        var value: Any? = default
        try {
            runBlocking {
                withTimeout(300) {
                    openPreferences(
                        context,
                        preferencesName
                    )?.apply {
                        // The default's type decides the getter, so getLong with default 0L calls
                        // getLong(key, 0L).
                        value = when {
                            default is Int -> getInt(
                                key,
                                default as Int
                            )
                            default is Float -> getFloat(
                                key,
                                default as Float
                            )
                            default is Boolean -> getBoolean(
                                key,
                                default as Boolean
                            )
                            default is Long -> getLong(
                                key,
                                default as Long
                            )
                            // A string set is read only when isSet is true and the default is null
                            // or a Set; with isSet false a null default goes to getString(key,
                            // null).
                            isSet && (default == null || default is Set<*>) -> getStringSet(
                                key,
                                default as? Set<String>
                            )
                            else -> getString(
                                key,
                                default?.toString()
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "get failed: $preferencesName: [$key, $default], ${e.message}")
            // Resetting guarantees the default after any failure, such as a ClassCastException
            // when the key holds a different type.
            value = default
        }
        Logger.d(TAG, "get: $preferencesName: [$key, $value, $default]")
        return value
    }

    /**
     * Uses MODE_PRIVATE, so the file is readable only by the calling app.
     */
    internal fun openPreferences(
        context: Context,
        preferencesName: String
    ): SharedPreferences? = context.getSharedPreferences(
        preferencesName,
        Context.MODE_PRIVATE
    )

    /**
     * preference 获取
     * @param context 上下文
     * @param preferencesName 名称
     * @param key 键
     * @param default 默认值
     * @return 值
     */
    fun getInt(
        context: Context,
        preferencesName: String,
        key: String,
        default: Int
    ): Int = getValue(
        context,
        preferencesName,
        key,
        default
    ) as Int? ?: default

    /**
     * preference 获取
     * @param context 上下文
     * @param preferencesName 名称
     * @param key 键
     * @param default 默认值
     * @return 值
     */
    fun getLong(
        context: Context,
        preferencesName: String,
        key: String,
        default: Long
    ): Long = getValue(
        context,
        preferencesName,
        key,
        default
    ) as Long? ?: default
}
