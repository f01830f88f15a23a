package com.velvatra.common.utils

/** The quick-click guard under the names these callers use, handing on to FileManagerUtils. */
object ClickUtils {
    @JvmStatic
    fun isQuickClick(index: Int): Boolean = FileManagerUtils.isClickTooFastAt(index)

    @JvmStatic
    fun isFastClick(index: Int): Boolean = FileManagerUtils.isClickTooFastAt(index)
}
