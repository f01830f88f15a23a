/*
 * Supplies a CloudDriveApi through the shared Injector, giving null instead of throwing when
 * resolution fails.
 */
package com.oplus.filemanager.main.ui.category

import clouddrive.CloudDriveApi
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.Injector
import org.koin.core.component.inject

object CloudDriveInjector : () -> CloudDriveApi? {
    override fun invoke(): CloudDriveApi? {
        return kotlin.runCatching {
            // Reading value forces the lazy lookup inside runCatching, so its errors get logged.
            Injector.inject<CloudDriveApi>().value
        }.onFailure {
            FileLog.e("Injector", "inject has error:${it.message}")
        }.getOrNull()
    }
}
