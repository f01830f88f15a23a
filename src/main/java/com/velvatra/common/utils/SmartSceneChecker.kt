/*
 * Probes optional system features, each returning false when the feature is absent. App-switch
 * support comes from another package's manifest meta-data, and the on/off state from a content
 * provider call. ViewExtract availability depends on whether its class loads.
 */
package com.velvatra.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.oplus.viewextract.ViewExtractSDK

/**
 * Feature-support checks for the smart scene service and the ViewExtract SDK.
 */
object SmartSceneChecker {
    private const val TAG = "ThirdAppSearchUtil"

    /**
     * Returns whether the system scene service supports app switching (appswitch.version == 2).
     */
    @JvmStatic
    fun isSmartSceneAppSwitchSupported(context: Context): Boolean {
        var result = false
        try {
            val info = context.packageManager.getApplicationInfo(
                "com.coloros.sceneservice",
                PackageManager.GET_META_DATA,
            )
            val metaData = info.metaData
            // No meta-data or no key yields 0, so both count as unsupported; only exactly 2
            // passes.
            val version = metaData?.getInt("oplus.sceneservice.ability.appswitch.version") ?: 0
            if (version == 2) {
                result = true
            }
            Log.i(TAG, "checkSmartSceneSupportAppSwitch metaValue $version, result $result")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "checkSmartSceneSupportAppSwitch error", e)
        }
        return result
    }

    /**
     * Returns whether the scene service switch key is on.
     */
    @JvmStatic
    fun isSmartSceneSwitchOn(context: Context): Boolean {
        var result = false
        val scenceUri = Uri.parse("content://com.oplus.sceneservice.lightprovider")
        // An unstable client keeps a provider crash from killing this process; null means no such
        // provider, so false.
        val client = context.contentResolver.acquireUnstableContentProviderClient(scenceUri) ?: return false
        try {
            val extras = client.call(
                "method_get_service_on_off",
                null,
                Bundle(),
            )
            if (extras != null) {
                val resultString = extras.getString("get_service_on_off", "")
                // Any letter case of "true" counts; a missing key gives an empty string, so false.
                result = resultString.equals("true", true)
                Log.i(TAG, "checkSmartSceneSupportSwitchKeyOn resultString $resultString, result $result")
            }
        } catch (t: Throwable) {
            Log.e(TAG, "checkSmartSceneSupportSwitchKeyOn error", t)
        }
        // Reached after every outcome, because the catch takes any Throwable.
        client.close()
        Log.i(TAG, "checkSmartSceneSupportSwitchKeyOn result: $result")
        return result
    }

    /**
     * Returns whether the ViewExtract SDK is available.
     */
    @JvmStatic
    fun isViewExtractSupported(): Boolean =
        try {
            // referencing the class fails when ViewExtractSDK is missing
            ViewExtractSDK::class.java.toString()
            // Reached only if the class loaded; a missing class lands in the catch.
            Log.d(TAG, "isViewExtractSupported true")
            true
        } catch (t: Throwable) {
            Log.w(TAG, "isViewExtractSupported false")
            false
        }
}
