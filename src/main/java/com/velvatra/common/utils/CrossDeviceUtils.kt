package com.velvatra.common.utils

import app.compat2.FeatureCompat

/** Moves between devices (phone, SD card, OTG, a connected device) ask first where the product supports them. */
object CrossDeviceUtils {
    @JvmStatic
    fun isSupported(): Boolean = FeatureCompat.isSupportDfm()
}
