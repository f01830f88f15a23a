package com.velvatra.common.utils

import app.compat2.FeatureCompat

/**
 * The device features the callers gate on: files of connected devices (search, copy, menus) and
 * encryption through the security chip.
 */
object BuildFlags {

    @JvmStatic
    fun isFeatureEnabled(): Boolean = FeatureCompat.isSupportDfm()

    @JvmStatic
    fun isDebugEnabled(): Boolean = FeatureCompat.hasEse2()
}
