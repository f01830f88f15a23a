/*
 * Reports the default locale's language and country, and checks for Chinese in mainland China,
 * Hong Kong or Taiwan. Every call reads Locale.getDefault() afresh, and the comparisons ignore
 * case.
 */
package com.velvatra.common.utils

import java.util.Locale

object LocaleUtils {
    @JvmStatic
    fun isSimplifiedChinese(): Boolean {
        val locale = Locale.getDefault()
        return locale.language.equals("zh", true) &&
                locale.country.equals("CN", true)
    }

    @JvmStatic
    fun isHongKongChinese(): Boolean {
        val locale = Locale.getDefault()
        return locale.language.equals("zh", true) &&
                locale.country.equals("HK", true)
    }

    @JvmStatic
    fun isTaiwanChinese(): Boolean {
        val locale = Locale.getDefault()
        return locale.language.equals("zh", true) &&
                locale.country.equals("TW", true)
    }

    @JvmStatic
    fun getCountryCode(): String {
        // Empty when the default locale has no country.
        return Locale.getDefault().country
    }

    @JvmStatic
    fun getLanguageCode(): String {
        return Locale.getDefault().language
    }
}
