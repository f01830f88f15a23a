package com.velvatra.common.utils

import app.base.BaseFileBean

/**
 * Which list entries can't be picked in a selection: folders (local type 2), and files whose
 * names hold characters this device's file system refuses.
 */
object FileDisableUtils {
    fun isDisabledType(localType: Int): Boolean = localType == 2

    fun isDisabled(file: BaseFileBean): Boolean = TextPatterns.containsIllegalFileNameChars(file.displayName)
}
