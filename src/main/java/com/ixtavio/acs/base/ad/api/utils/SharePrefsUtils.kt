package com.ixtavio.acs.base.ad.api.utils

import android.content.Context

/**
 * The ad SDK's own preferences: the splash cache's last update time and the prefetch positions.
 * A null context reads the defaults and writes nothing.
 */
object SharePrefsUtils {
    private const val PREFS_NAME = "acs_ad_prefs"
    private const val KEY_LAST_UPDATE_CACHED_AD_TIME = "last_update_cached_ad_time"
    private const val KEY_PREFETCH_POS = "prefetch_pos"

    private fun prefs(context: Context?) =
        context?.applicationContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun setLastUpdateCachedAdTime(context: Context?, time: Long) {
        prefs(context)?.edit()?.putLong(KEY_LAST_UPDATE_CACHED_AD_TIME, time)?.apply()
    }

    @JvmStatic
    fun getLastUpdateCachedAdTime(context: Context?): Long =
        prefs(context)?.getLong(KEY_LAST_UPDATE_CACHED_AD_TIME, 0L) ?: 0L

    @JvmStatic
    fun setPrefetchPos(context: Context?, pos: String?) {
        prefs(context)?.edit()?.putString(KEY_PREFETCH_POS, pos)?.apply()
    }

    @JvmStatic
    fun getPrefetchPos(context: Context?): String? = prefs(context)?.getString(KEY_PREFETCH_POS, null)
}
