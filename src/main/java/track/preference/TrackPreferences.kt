package track.preference

import android.content.Context
import android.content.SharedPreferences
import core.AppConfig

/** The tracking SDK's small key-value store: one per app id, and one shared. */
class TrackPreferences private constructor(private val prefs: SharedPreferences) {
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        fun getPreferences(appId: Long): TrackPreferences = of("track_sdk_$appId")

        @JvmStatic
        fun getDefaultPreferences(): TrackPreferences = of("track_sdk")

        private fun of(name: String) =
            TrackPreferences(AppConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
