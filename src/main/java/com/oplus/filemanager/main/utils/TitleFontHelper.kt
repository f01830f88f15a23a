/*
 * Caches three typefaces for the whole process and maps a font weight to one of them.
 * initTypefaces must run before getTypeface, which returns null until then. Each typeface is set
 * only once, so defaultTypeface comes from the first TextView passed in.
 */
package com.oplus.filemanager.main.utils

import android.graphics.Typeface
import android.widget.TextView

object TitleFontHelper {
    private var defaultTypeface: Typeface? = null
    private var mediumTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null

    /**
     * 初始化字体相关数据
     */
    fun initTypefaces(textView: TextView) {
        if (defaultTypeface == null) {
            defaultTypeface = textView.typeface
        }
        if (mediumTypeface == null) {
            runCatching {
                // If creating the medium typeface throws, the platform default is stored instead.
                mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }.onFailure {
                mediumTypeface = Typeface.DEFAULT
            }
        }
        if (boldTypeface == null) {
            runCatching {
                // The weight-based create exists only from API 28. runCatching catches the
                // resulting error on older platforms and falls back to DEFAULT_BOLD.
                boldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, 600, false)
            }.onFailure {
                boldTypeface = Typeface.DEFAULT_BOLD
            }
        }
    }

    fun getTypeface(fontWeight: Int, isWeight: Boolean): Typeface? {
        // Only weight 750 maps to medium, while 350 and every other weight give the default. When
        // isWeight is false, the weight is ignored and bold is returned.
        if (isWeight) {
            return if (fontWeight == 350) {
                defaultTypeface
            } else if (fontWeight == 750) {
                mediumTypeface
            } else {
                defaultTypeface
            }
        } else {
            return boldTypeface
        }
    }
}
