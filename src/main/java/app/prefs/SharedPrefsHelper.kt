/*
 * Opens one private preferences file on the first write, then stores a supported primitive through
 * a new editor on each call, either committing synchronously or applying asynchronously.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences的工具类，可以直接使用put方法保存五种基本数据（Int、Float、Long、Boolean、String）
 * 此时保存数据使用的SharedPreferences的文件名为“filemanager_config”，私有模式
 */
object SharedPrefsHelper {
    lateinit var sharedPreferences: SharedPreferences

    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        putWithCommit(context, key, value, false)
    }

    @JvmStatic
    fun putWithCommit(context: Context, key: String, value: Any, commit: Boolean) {
        // Must run before edit(), because reading the lateinit field before it is set throws.
        ensureInitialized(context)
        val editor = sharedPreferences.edit()
        // Any other type throws before commit or apply runs, so nothing from this call is written.
        when (value) {
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is String -> editor.putString(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw UnsupportedOperationException("SharedPreferences doesn't support this type")
        }
        if (commit) {
            // commit writes synchronously and returns a result, which is ignored here; apply
            // writes in the background.
            editor.commit()
        } else {
            editor.apply()
        }
    }


    fun ensureInitialized(context: Context) {
        // The file is opened only once, and later calls reuse it even when they pass a different
        // Context.
        if (!this::sharedPreferences.isInitialized) {
            sharedPreferences = context.getSharedPreferences(
                "filemanager_config",
                Context.MODE_PRIVATE
            )
        }
    }
}
