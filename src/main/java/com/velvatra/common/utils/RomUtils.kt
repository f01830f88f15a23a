package com.velvatra.common.utils

import android.os.Build

/** ROM checks by the device's brand (the ROM update receiver asks for them). */
object RomUtils {
    @JvmStatic
    fun isOppoRom(): Boolean = "oppo".equals(Build.BRAND, ignoreCase = true)
}
