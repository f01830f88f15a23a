/*
 * Lazily creates the medium sans-serif typeface once, and logs and falls back to the default
 * typeface if creation throws.
 */
package com.velvatra.common.utils

import android.graphics.Typeface

object TypefaceUtil {
    @JvmStatic
    val mediumTypeface: Typeface by lazy {
        try {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } catch (e: Exception) {
            Logger.d(
                "TypefaceUtil",
                "get mediumTypeface error, the e is $e"
            )
            Typeface.DEFAULT
        }
    }
}
