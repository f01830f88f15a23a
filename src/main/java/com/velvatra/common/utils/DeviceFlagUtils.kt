package com.velvatra.common.utils

import app.compat2.PropertyCompat

/**
 * Device-class flags: encryption is left out on the devices whose project tier the properties
 * mark (see PropertyCompat.isPepOrPvpDeviceByProvider).
 */
object DeviceFlagUtils {
    @JvmStatic
    fun isExcludedDevice(): Boolean = PropertyCompat.isPepOrPvpDeviceByProvider
}
