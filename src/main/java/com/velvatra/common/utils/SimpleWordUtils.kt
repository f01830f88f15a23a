/*
 * Treats a word as simple when it is null or empty, blank after trim, or exactly one character
 * from the listed ASCII set: "a" and "%" pass, "ab" does not.
 */
package com.velvatra.common.utils

import android.text.TextUtils

object SimpleWordUtils {

    @JvmStatic
    fun isSimpleWord(word: String?): Boolean {
        var isSimple = true
        if (TextUtils.isEmpty(word)) {
            return isSimple
        }
        val regex = "^[A-Za-z0-9_.()~!@#\$%^&*+=-]".toRegex()
        isSimple = word?.run {
            // 单字符
            this.length == 1
                    && this.matches(regex)
                    // 空白
                    || this.trim() == ""
        } ?: false
        FileLogger.debugTag("Utils", "isSimpleWord $isSimple")
        return isSimple
    }
}
