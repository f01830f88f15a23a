/*
 * Provides one shared medium-weight sans-serif Typeface, created on first access and then reused,
 * falling back to Typeface.DEFAULT if creation throws.
 */
package com.velvatra.common.utils

import android.graphics.Typeface

object TypefaceUtils {

    private val mediumTypefaceLazy = lazy {
        try {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } catch (e: Exception) {
            Logger2.errorWithTag("TypefaceUtil", "get mediumTypeface error, the e is $e")
            Typeface.DEFAULT
        }
    }

    @JvmStatic
    val MediumSansSerif: Typeface by mediumTypefaceLazy
}
