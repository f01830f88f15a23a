/*
 * Holds process-wide constants: two fixed OTA content URIs, values read lazily from resources and
 * the package name, and a multi-app storage root chosen once when the object is initialized. The
 * lazy values need AppContext to already hold a context on first access. storagePath is computed
 * at object initialization, not lazily.
 */
package com.velvatra.common.constants

import android.net.Uri
import com.velvatra.common.AppContext
import com.velvatra.common.R
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.Logger
import com.oplus.os.OplusUsbEnvironment

object KtConstants {
    private val oppoOtaUri: Uri = Uri.parse("content://com.oppo.ota")
    private val oplusOtaUri: Uri = Uri.parse("content://com.oplus.ota")
    //硬编码判断设备是不是一加
    private val sIsOnePlus = lazy {
        AppContext.getContext().resources.getInteger(R.integer.is_oneplus) == 1
    }
    //content provider authorities, same as the package name
    private val AUTHORITIES = lazy {
        AppContext.getContext().packageName
    }
    /**
     * Built from the authorities value, so for a package a.b the result is a.b.fileprovider.
     */
    private val AUTHORITIES_FILE = lazy {
        getAuthorities() + ".fileprovider"
    }
    // root directory of the multi-app storage
    var storagePath = if (DeviceUtils.isEmulatedMultiAppPath()) {
        "/storage/emulated/999"
    } else if (DeviceUtils.isAceMultiAppPath()) {
        "/storage/ace-999"
    } else {
        // Reached only when neither DeviceUtils check matches; a null result and any exception
        // both fall back to the emulated path, so storagePath never starts out null.
        try {
            OplusUsbEnvironment.getMultiappSdDirectory() ?: "/storage/emulated/999"
        } catch (e: Exception) {
            Logger.error("getMultiappSdDirectory error -> ${e.message}")
            "/storage/emulated/999"
        }
    }

    @JvmStatic
    fun getOppoOtaUri(): Uri = oppoOtaUri

    @JvmStatic
    fun getOplusOtaUri(): Uri = oplusOtaUri

    @JvmStatic
    fun isOnePlus() = sIsOnePlus.value

    @JvmStatic
    fun getAuthorities() = AUTHORITIES.value

    @JvmStatic
    fun getAuthoritiesFile() = AUTHORITIES_FILE.value

}
