package com.ixtavio.ad.overseas.base.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * SDK version data and the launch of an app store's download page.
 */
object DeepLinkLauncher {
    private const val TAG = "DeepLinkLauncher"
    private const val VERSION_NAME = "1.0.0"
    private const val VERSION_CODE = 10000

    @JvmStatic
    fun getSdkVersion(): String = VERSION_CODE.toString()

    @JvmStatic
    fun getVersionName(): String = VERSION_NAME

    @JvmStatic
    fun getVersionCode(): Int = VERSION_CODE

    /**
     * Opens the store (or web) page [url] in a new task. Returns false when nothing handles it.
     */
    @JvmStatic
    fun launchDownloadPage(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            AdLogger.w(TAG, "launchDownloadPage failed: $url", e)
            false
        }
    }
}
