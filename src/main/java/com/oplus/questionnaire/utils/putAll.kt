/*
 * Writes every map entry into the named preferences through PreferenceUtils and saves with apply,
 * returning the editor, or null when the preferences cannot be opened or 300 ms pass.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.withTimeoutOrNull

suspend fun putAll(context: Context, preferencesName: String, map: Map<String, Any?>, ): SharedPreferences.Editor? = withTimeoutOrNull(
    timeMillis = 300, block = {
        PreferenceUtils.openPreferences(context = context, preferencesName = preferencesName)?.edit()?.apply {
            map.forEach {
                PreferenceUtils.putEditorValue(this, it.key, it.value)
            }
            apply()
        }
    }
)
