package com.velvatra.common.utils

import android.content.Context
import java.io.File

/**
 * Device checks under the names these callers use, handing on to the helpers that answer them; the
 * multi-app storage checks look for the folder of that layout.
 */
object DeviceUtils {
    private const val EMULATED_MULTI_APP_PATH = "/storage/emulated/999"
    private const val ACE_MULTI_APP_PATH = "/storage/ace-999"

    @JvmStatic
    fun isAtLeastR(): Boolean = AndroidVersionChecks.isAtLeastApi30()

    @JvmStatic
    fun isAtLeastOs16(): Boolean = AndroidVersionChecks.isAtLeastOs16()

    @JvmStatic
    fun isTablet(): Boolean = ModelUtils.isTablet()

    @JvmStatic
    fun isLightVersion(context: Context): Boolean = ModelUtils.isLightDevice(context)

    @JvmStatic
    fun statusBarHeight(): Int = StatusBarUtils.getStatusBarHeight()

    @JvmStatic
    fun isEmulatedMultiAppPath(): Boolean = File(EMULATED_MULTI_APP_PATH).isDirectory

    @JvmStatic
    fun isAceMultiAppPath(): Boolean = File(ACE_MULTI_APP_PATH).isDirectory

    /** A device whose storage uses the ace layout, seen by its multi-app folder. */
    @JvmStatic
    fun isAceStorageDevice(): Boolean = isAceMultiAppPath()

    /** The ROM's config-update service (RUS) ships with the ROMs of the ad brands. */
    @JvmStatic
    fun isSupportRus(): Boolean = RomUtils.isOppoRom() || "realme".equals(android.os.Build.BRAND, ignoreCase = true)
}
