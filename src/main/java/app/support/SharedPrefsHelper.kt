/*
 * Reads, removes and writes single string values in a named, private SharedPreferences file.
 */
package app.support

import android.content.Context

object SharedPrefsHelper {
    fun getString3(ctx: Context, name: String, key: String, defValue: String): String? {
        val settings = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        return settings.getString(key, defValue)
    }

    /**
     * remove
     */
    fun removeKey(ctx: Context, name: String, key: String) {
        try {
            val editor = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            editor.remove(key)
            // apply writes asynchronously, and any exception from opening or editing is swallowed,
            // so a failed removal gives no signal.
            editor.apply()
        } catch (e: Exception) {
        }
    }

    fun putString(ctx: Context, name: String, key: String, value: String) {
        val editor = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        // commit writes synchronously on the calling thread, unlike the removal above.
        editor.commit()
    }
}
