package com.oplus.questionnaire.utils

import android.content.Context
import android.content.SharedPreferences
import uy.v2_2

/**
 * Returns null when no preferences exist for the name, with timeoutMillis set to 300.
 */
suspend fun putAll(context: Context, preferencesName: String, map: Map<String, Any?>, ): SharedPreferences.Editor? = v2_2.c(
    timeoutMillis = 300, block = {
        PreferencesUtils.getPreferences(context = context, name = preferencesName)?.edit()?.apply {
            map.forEach {
                PreferencesUtils.putEditorValue(this, it.key, it.value)
            }
            // apply() updates memory at once and writes to disk in the background.
            apply()
        }
    }
)
