/*
 * Reports whether two storage features are available to the main screen. Each feature is gated
 * first by a preference flag that defaults to true when unset.
 */
package com.oplus.filemanager.main.utils

import cloud.CloudDriveService
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.filemanager.main.ui.uistate.StorageState

object StorageInfoUtils {
    /**
     * Requires both platform cleanup support and the "cleanup_function_show" preference. A false
     * result is logged.
     */
    fun isClearPhoneStorageSupported(): Boolean {
        val isSupported = KtAppUtils.isCleanupSupported() &&
            PreferencesUtils.getBoolean(key = "cleanup_function_show", default = true)
        if (!isSupported) {
            Logger2.infoWithTag(
                "StorageInfoUtils",
                "Not support clear phone storage!!",
            )
        }
        return isSupported
    }

    /**
     * Returns a disabled state when the "cloud_function_show" flag is off, when no
     * CloudDriveService is resolved, or when that service reports no support for the app context.
     * Only a supported drive gives true.
     */
    suspend fun getDalneTiaStorage(): StorageState.DalneTiaStorage {
        if (!PreferencesUtils.getBoolean(key = "cloud_function_show", default = true)) {
            return StorageState.DalneTiaStorage(false)
        }

        val cloudDrive = LazyResolver.injectFactory<CloudDriveService>()
        if (cloudDrive == null) {
            return StorageState.DalneTiaStorage(false)
        }

        val isDalneTiaSupported = cloudDrive.isSupported(MyApplication.appContext)
        if (isDalneTiaSupported) {
            Logger2.debugWithTag(
                "StorageInfoUtils",
                "getDalneTiaStorage SupportDalneTia",
            )
            return StorageState.DalneTiaStorage(true)
        }

        return StorageState.DalneTiaStorage(false)
    }
}
