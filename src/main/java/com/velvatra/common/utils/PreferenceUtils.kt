package com.velvatra.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.velvatra.common.MyApplication
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object PreferenceUtils {

    private fun readValue(
        sharedPreferences: SharedPreferences,
        key: String,
        default: Any?,
        isSetType: Boolean = false
    ): Any? = when (default) {
        is Int -> sharedPreferences.getInt(key, default)
        is Long -> sharedPreferences.getLong(key, default)
        is Float -> sharedPreferences.getFloat(key, default)
        is Boolean -> sharedPreferences.getBoolean(key, default)
        else -> if (isSetType && (default == null || default is Set<*>)) {
            @Suppress("UNCHECKED_CAST")
            sharedPreferences.getStringSet(key, default as? Set<String>)
        } else {
            // Any other default type is passed as its string form, so it is looked up as a String
            // preference.
            sharedPreferences.getString(key, default?.toString())
        }
    }

    /**
     * 按值的类型写入 editor
     */
    private fun putTyped(editor: SharedPreferences.Editor, key: String, value: Any?) {
        // The value's runtime type decides which putter is used. It must match the getter used
        // later, or that read throws and falls back to the default.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*> -> {
                // Element types are not checked, so a Set holding non-String items still passes
                // this cast.
                @Suppress("UNCHECKED_CAST")
                editor.putStringSet(key, value as Set<String>)
            }

            else -> editor.putString(key, value?.toString())
        }
    }

    @JvmStatic
    private fun getSharedPreferences(
        context: Context,
        preferencesName: String
    ): SharedPreferences? {
        return context.getSharedPreferences(
            preferencesName,
            Context.MODE_PRIVATE
        )
    }

    /**
     * 使用应用上下文获取指定名称的 SharedPreferences
     */
    fun getAppPreferences(preferencesName: String): SharedPreferences? {
        return getSharedPreferences(MyApplication.appContext, preferencesName)
    }

    /**
     * 在 300ms 超时内读取，失败时返回默认值
     */
    @JvmStatic
    private fun getValueDelayed(
        context: Context,
        preferencesName: String,
        key: String,
        default: Any?,
        isSetType: Boolean = false
    ): Any? {
        var value: Any? = default
        try {
            // The timeout covers both opening the file and reading the key. A stored value of
            // another type also throws here, so that case ends in the default too.
            runBlocking {
                withTimeout(300L) {
                    getSharedPreferences(context, preferencesName)?.apply {
                        value = readValue(this, key, default, isSetType)
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "PreferencesUtils",
                "get failed: $preferencesName: [$key, $default], ${e.message}"
            )
            // Restores the default in case the read had already assigned a value before the
            // exception was thrown.
            value = default
        }
        FileLogger.debugWithTag("PreferencesUtils", "get: $preferencesName: [$key, $value, $default]")
        return value
    }

    /**
     * 在 300ms 超时内读取，失败时最多重试 3 次
     */
    @JvmStatic
    private fun getValueRetry(
        preferencesName: String,
        key: String,
        default: Any?,
        isSetType: Boolean = false,
        reTryTimes: Int = 0
    ): Any? {
        var value: Any? = default
        try {
            runBlocking {
                withTimeout(300L) {
                    // Unlike getValueDelayed, this always reads through the application context,
                    // so callers need no Context.
                    getAppPreferences(preferencesName)?.apply {
                        value = readValue(this, key, default, isSetType)
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "PreferencesUtils",
                "get failed: $preferencesName: [$key, $default], ${e.message}"
            )

            // The first call passes 0 and each failure adds 1, so at most four attempts run (0 to
            // 3) before the default is returned.
            value = if (reTryTimes < 3) {
                FileLogger.debugWithTag("PreferencesUtils", "key${key} reTryTimes${reTryTimes}")
                getValueRetry(
                    preferencesName,
                    key,
                    default,
                    isSetType,
                    reTryTimes + 1
                )
            } else {
                default
            }
        }
        FileLogger.debugWithTag("PreferencesUtils", "get: $preferencesName: [$key, $value, $default]")
        return value
    }

    @JvmStatic
    fun getBooleanFrom(
        context: Context,
        preferencesName: String,
        key: String,
        default: Boolean
    ): Boolean {
        val value: Any? = getValueDelayed(context, preferencesName, key, default)
        // readValue returns a Boolean for a Boolean default, so this cast holds.
        return (value as Boolean?) ?: default
    }

    @JvmStatic
    fun getStringFrom(
        context: Context,
        preferencesName: String = "filemanager_preferences",
        key: String,
        default: String? = null
    ): String? {
        val value: Any? = getValueDelayed(context, preferencesName, key, default)
        return (value as String?)
    }

    @JvmStatic
    fun getBoolean(
        preferencesName: String? = "filemanager_preferences",
        key: String,
        default: Boolean = false
    ): Boolean {
        val value: Any? = getValueRetry(preferencesName ?: DEFAULT_NAME, key, default)
        return (value as Boolean?) ?: default
    }

    @JvmStatic
    fun getInt(
        preferencesName: String = "filemanager_preferences",
        key: String, default: Int = 0
    ): Int {
        return getValueRetry(preferencesName, key, default) as Int? ?: default
    }

    @JvmStatic
    fun getLong(
        preferencesName: String = "filemanager_preferences",
        key: String,
        default: Long = 0L
    ): Long {
        val value: Any? = getValueRetry(preferencesName, key, default)
        return (value as Long?) ?: default
    }

    @JvmStatic
    fun getString(
        preferencesName: String = "filemanager_preferences",
        key: String,
        default: String? = null
    ): String? {
        val value: Any? = getValueRetry(preferencesName, key, default)
        return (value as String?)
    }

    @JvmStatic
    fun getStringSet(preferencesName: String, key: String, default: Set<String>?): Set<String>? {
        val value: Any? = getValueRetry(preferencesName, key, default, isSetType = true)
        // A missing key returns the default Set, so null comes back only when the default is null.
        @Suppress("UNCHECKED_CAST")
        return (value as Set<String>?) ?: default
    }

    @JvmStatic
    fun remove(preferencesName: String, key: String) {
        getAppPreferences(preferencesName)?.edit()?.remove(key)?.apply()
    }

    @JvmStatic
    fun contains(
        preferencesName: String = "filemanager_preferences",
        key: String
    ): Boolean {
        // Reports false when no SharedPreferences instance is returned.
        return getAppPreferences(preferencesName)?.contains(key) ?: false
    }

    @JvmStatic
    fun putValue(
        preferencesName: String? = "filemanager_preferences",
        key: String,
        value: Any?
    ) {
        FileLogger.debugWithTag("PreferencesUtils", "put: $preferencesName: [$key, $value]")
        try {
            runBlocking {
                withTimeout(300L) {
                    getAppPreferences(preferencesName ?: DEFAULT_NAME)?.edit()?.also {
                        putTyped(it, key, value)
                        // apply() updates the in-memory values at once and writes to disk in the
                        // background, so the timeout does not wait for the file write.
                        it.apply()
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "PreferencesUtils",
                "put failed: $preferencesName: [$key, $value], ${e.message}"
            )
        }
    }

    @JvmStatic
    fun putAll(preferencesName: String, keyValues: Map<String, Any?>) {
        FileLogger.debugWithTag(
            "PreferencesUtils",
            "putAll: $preferencesName, ${keyValues.size}"
        )
        try {
            runBlocking {
                withTimeout(300L) {
                    // Every entry goes into one editor and one apply(), so the whole batch is
                    // applied together. An empty map applies an edit with no changes.
                    getAppPreferences(preferencesName)?.edit()?.also { editor ->
                        for ((k, v) in keyValues) {
                            putTyped(editor, k, v)
                        }
                        editor.apply()
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "PreferencesUtils",
                "putAll failed: $preferencesName, ${e.message}"
            )
        }
    }

    private const val DEFAULT_NAME = "filemanager_preferences"

    /*
     * The other names callers write putValue and the getters under. A null file name is the
     * default file.
     */
    @JvmStatic
    fun put(preferencesName: String?, key: String, value: Any?) = putValue(preferencesName ?: DEFAULT_NAME, key, value)

    @JvmStatic
    fun put(key: String, value: Any?) = putValue(DEFAULT_NAME, key, value)

    @JvmStatic
    fun set(key: String, value: Any?) = put(key, value)

    @JvmStatic
    fun setValue(preferencesName: String? = DEFAULT_NAME, key: String, value: Any?) = put(preferencesName, key, value)

    @JvmStatic
    fun putPreference(preferencesName: String?, key: String, value: Any?) = put(preferencesName, key, value)

    @JvmStatic
    fun putPreferences(preferencesName: String?, key: String, value: Any?) = put(preferencesName, key, value)

    @JvmStatic
    fun putBoolean(preferencesName: String? = DEFAULT_NAME, key: String, value: Boolean) = put(preferencesName, key, value)

    @JvmStatic
    fun putInt(preferencesName: String? = DEFAULT_NAME, key: String, value: Int) = put(preferencesName, key, value)

    @JvmStatic
    fun putLong(preferencesName: String? = DEFAULT_NAME, key: String, value: Long) = put(preferencesName, key, value)

    @JvmStatic
    fun putString(preferencesName: String? = DEFAULT_NAME, key: String, value: String?) = put(preferencesName, key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    @JvmStatic
    fun isPreferenceTrue(preferencesName: String?, key: String, default: Boolean = false) =
        getBoolean(preferencesName ?: DEFAULT_NAME, key, default)

    @JvmStatic
    fun getPreferences(preferencesName: String) = getAppPreferences(preferencesName)

    @JvmStatic
    fun getStringOrDefault(preferencesName: String = DEFAULT_NAME, key: String, defaultValue: String?) =
        getString(preferencesName, key, defaultValue)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: String, default: T): T = (getValueRetry(DEFAULT_NAME, key, default) as T?) ?: default
}
