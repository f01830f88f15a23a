package track.preference

import android.content.Context
import android.content.SharedPreferences
import client.api.AppConfig2

/** The tracking SDK's small saved values: one preferences file per app id, and one shared by all. */
class TrackPreferences private constructor(name: String) {
    private val preferences: SharedPreferences =
        AppConfig2.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        fun getPreferences(appId: Long): TrackPreferences = TrackPreferences("track_sdk_$appId")

        @JvmStatic
        fun getDefaultPreferences(): TrackPreferences = TrackPreferences("track_sdk")
    }
}
