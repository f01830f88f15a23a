package com.velvatra.common.utils

import android.icu.text.Transliterator

/**
 * Latin spelling of names for grouping by initial: Chinese characters become their pinyin through
 * the platform's ICU transliterator; other text stays as it is.
 */
object PinyinUtils {
    private val hanToLatin: Transliterator? by lazy {
        runCatching { Transliterator.getInstance("Han-Latin; Latin-ASCII") }.getOrNull()
    }

    @JvmStatic
    fun getPinyin(text: String): String {
        val transliterator = hanToLatin ?: return text
        return runCatching { transliterator.transliterate(text) }.getOrDefault(text)
    }
}
