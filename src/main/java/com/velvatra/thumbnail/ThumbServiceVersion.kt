/*
 * Reads the thumbnail service version from the configured package's metadata, caches it in
 * YozoLoadServiceConnection.generation, and combines it with the requested width to set the
 * sampling flag.
 */
package com.velvatra.thumbnail

import android.content.Context
import android.content.pm.PackageManager
import app.thumbnail.fetch.ThumbnailLog

abstract class ThumbServiceVersion {

    companion object {

        fun getServiceVersion(context: Context): Int {
            // A value of -1 triggers the read; a missing package leaves it at -1 so the next call
            // tries again, while missing metadata stores 0.
            if (YozoLoadServiceConnection.generation == -1) {
                try {
                    val applicationInfo = context.packageManager.getApplicationInfo(
                        ThumbnailManager.YoZoDocConfigs.getYoZoPackage(),
                        PackageManager.GET_META_DATA
                    )
                    val generationOffice = applicationInfo.metaData?.getInt(
                        "office.thumbnail.service.version",
                        0
                    ) ?: 0
                    ThumbnailLog.debug(
                        "LoadDocThumbServiceConnection",
                        "getServiceVersion = $generationOffice"
                    )
                    YozoLoadServiceConnection.generation = generationOffice
                } catch (e: PackageManager.NameNotFoundException) {
                    ThumbnailLog.error("LoadDocThumbServiceConnection", "getServiceVersion not found")
                }
            }
            return YozoLoadServiceConnection.generation
        }

        private const val BASE_VERSION = 200

        /**
         * True only when width exceeds 200 and the version is positive; width 200 gives false
         * whatever the version.
         */
        fun isServiceVersionSupported(width: Int, context: Context): Boolean {
            return width > BASE_VERSION && getServiceVersion(context) > 0
        }
    }
}
