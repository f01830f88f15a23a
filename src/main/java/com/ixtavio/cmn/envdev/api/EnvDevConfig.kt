package com.ixtavio.cmn.envdev.api

import android.content.Context

/** A developer's test-server address for the strategy config; empty unless a developer set one. */
object EnvDevConfig {
    const val PREFS = "ovas_env_dev"

    @JvmStatic
    fun getSTConfigUrl(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("st_config_url", "") ?: ""
}
