/*
 * Decides whether document preview and thumbnails may be used, and checks an installed package's
 * version. Three lazy flags are each computed once on first access from feature checks and the
 * close flag. isVersionNameAbove reads a package's version name and compares it, segment by
 * segment, against a minimum.
 */
package com.velvatra.common.utils

import android.content.Context
import com.velvatra.common.MyApplication
import com.velvatra.thumbnail.ThumbnailManager
import app.compat2.FeatureCompat

object WpsPreviewUtils {
    private val thumbnailSupport by lazy { !FeatureCompat.isThumbnailRestricted() }
    private val wpsPreviewAvailable by lazy {  !FeatureCompat.isAndroid10Plus() && isThumbnailSupported() }
    /**
     * Evaluated only once, so it keeps the close flag as it was on first access; later
     * setCloseWpsPreview calls change only isCloseWpsPreview.
     */
    private val wpsPreviewActive by lazy { isThumbnailSupported() && !isCloseWpsPreview() }
    private var closeWpsPreview: Boolean = false
    fun isWpsPreviewActive(): Boolean = wpsPreviewActive

    @JvmStatic
    fun isCloseWpsPreview(): Boolean = closeWpsPreview

    @JvmStatic
    fun getVersionName(context: Context, pkgName: String): String? {
        // Any failure, such as a missing package, is logged and gives null.
        return runCatching {
            val info = context.packageManager.getPackageInfo(pkgName, 0)
            info.versionName
        }.onFailure {
            FileLogger.errorWithTag("Utils", "getVersionName: ERROR! $it")
        }.getOrNull()
    }

    @JvmStatic
    fun isWpsVersionSupported(): Boolean {
        return isVersionNameAbove(MyApplication.getContext(), "13.12.0", "cn.norvavio.moffice_eng")
    }

    @JvmStatic
    fun setCloseWpsPreview(closeWpsPreview: Boolean) {
        FileLogger.debugWithTag("Utils", "setCloseWpsPreview $closeWpsPreview")
        this.closeWpsPreview = closeWpsPreview

    }

    @JvmStatic
    fun isVersionNameAbove(context: Context, versionName: String, pkgName: String): Boolean {
        val version = getVersionName(context, pkgName)
        FileLogger.debugWithTag("Utils", "isVersionNameAbove: version is $version, package is $pkgName")
        // A missing or empty version name counts as not above, while equal versions count as
        // above.
        return !version.isNullOrEmpty() && compareVersionNames(version, versionName) >= 0
    }

    // Compares dotted version names numerically, segment by segment
    private fun compareVersionNames(left: String, right: String): Int {
        val leftParts = left.split(".")
        val rightParts = right.split(".")
        for (index in 0 until maxOf(leftParts.size, rightParts.size)) {
            // Missing or non-numeric segments count as 0, so 13.12 equals 13.12.0, and 13.9.1 is
            // below 13.12.0 because 9 < 12.
            val leftPart = leftParts.getOrNull(index)?.toIntOrNull() ?: 0
            val rightPart = rightParts.getOrNull(index)?.toIntOrNull() ?: 0
            if (leftPart != rightPart) return leftPart.compareTo(rightPart)
        }
        return 0
    }

    fun isWpsPreviewAvailable() = wpsPreviewAvailable

    fun isThumbnailSupported(): Boolean {
       return thumbnailSupport
    }


    fun setThumbnailEnabled(enabled: Boolean) {
        // Thumbnails stay off whenever preview is unavailable, whatever the caller asks for.
        ThumbnailManager.WpsDocConfigs.enableThumbnail = isWpsPreviewAvailable() && enabled
    }

}
