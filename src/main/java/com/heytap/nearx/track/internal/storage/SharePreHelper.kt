/*
 * Routes small key-value reads and writes either to a private SharedPreferences file or to a no-op
 * implementation, depending on whether the SDK has been initialized. Both sides share the
 * ISharePreIO interface, so callers never branch on init state themselves.
 */
package com.heytap.nearx.track.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.NearxTrackHelper

internal object SharePreHelper {
    /**
     * Checked on every call, so before the SDK's init it drops writes and reads give back the caller's
     * default; the real prefs file is only opened once a call happens while enabled.
     */
    fun getSharePreIO() =
        if (NearxTrackHelper.hasInit) {
            trackSpIO
        } else {
            EmptySharePreIO.instance
        }

    /**
     * Built on first use through Kotlin's synchronized lazy, so the "track_sp" file is opened at
     * most once per process and then reused.
     */
    private val trackSpIO: ISharePreIO by lazy {
            SharedPrefsIO(AppContext.instance.context(), "track_sp")
    }

    class SharedPrefsIO(context: Context, tableName: String) : ISharePreIO {
        private val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(tableName, Context.MODE_PRIVATE)
        /**
         * One editor is held for the object's lifetime and reused by every put; apply updates the
         * in-memory map at once and writes to disk in the background, so a get right after a put
         * sees the new value.
         */
        private val editor = sharedPreferences.edit()

        override fun putString(key: String, v: String?) {
            editor.putString(key, v).apply()
        }

        override fun putLong(key: String, v: Long) {
            editor.putLong(key, v).apply()
        }

        override fun getLong(key: String, default: Long): Long {
            return sharedPreferences.getLong(key, default)
        }

        override fun getString(key: String, default: String?): String? {
            return sharedPreferences.getString(key, default)
        }
    }

    /**
     * Writes are discarded and reads echo the caller's default, e.g. getLong("k", 5) returns 5.
     */
    class EmptySharePreIO : ISharePreIO {

        override fun putString(key: String, v: String?) {
            //do nothing
        }

        override fun putLong(key: String, v: Long) {
            //do nothing
        }

        override fun getLong(key: String, default: Long): Long {
            return default
        }

        override fun getString(key: String, default: String?): String? {
            return default
        }

        companion object {

            val instance: EmptySharePreIO by lazy {
                    EmptySharePreIO()
            }
        }

    }
}
