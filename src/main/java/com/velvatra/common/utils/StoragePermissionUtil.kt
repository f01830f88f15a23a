package com.velvatra.common.utils

import android.content.Context

/** The storage permission checks under the forms these callers use, handing on to PermissionUtils. */
object StoragePermissionUtil {
    @JvmStatic
    fun hasStoragePermission(): Boolean = PermissionUtils.hasStoragePermissionNow()

    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean = PermissionUtils.hasStoragePermission(context)

    @JvmStatic
    fun hasPermission(context: Context): Boolean = PermissionUtils.hasStoragePermission(context)

    @JvmStatic
    fun isGranted(): Boolean = PermissionUtils.hasStoragePermissionNow()
}
