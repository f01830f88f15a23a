package app.device

import android.content.Context

/** The link-trace SDK's own small key-value store (one private preferences file). */
object PrefsStore {
    private const val PREFS_NAME = "utrace_sdk_prefs"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString4(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }
}
