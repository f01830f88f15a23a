/*
 * Passes device-identifier SDK setup and teardown through to CloudIdHelper, logging each call.
 * getDeviceId chooses between that SDK and IdentifierManager based on CloudIdHelper.isSupported.
 */
package com.velvatra.common.utils

import android.content.Context
import com.sdid.id.IdentifierManager
import openid.CloudIdHelper

/**
 * Device identifier SDK helpers.
 */
object DeviceIdHelper {
    /**
     * One tag shared by the init and clear log lines.
     */
    private const val IDENTIFIER_TAG = "IdentifierManager"

    @JvmStatic
    fun initDeviceIdSdk(context: Context) {
        FileLogger.debugWithTag(IDENTIFIER_TAG, "initSdk")
        CloudIdHelper.initSdk(context)
    }

    @JvmStatic
    fun clearDeviceIdSdk(context: Context) {
        FileLogger.debugWithTag(IDENTIFIER_TAG, "clearSdk")
        CloudIdHelper.clearSdk(context)
    }

    /**
     * Returns the SDK's device ID if supported, otherwise the VAID.
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        return if (CloudIdHelper.isSupported()) CloudIdHelper.getId(context) else IdentifierManager.getVAID(context)
    }
}
