/*
 * Decides whether a file the user opened is an OTA upgrade package and, if so, hands it to
 * OtaLauncher.checkAndConfirm with the activity and returns true. Every blocking step runs on
 * Dispatchers.IO, and each package scan is capped at TIME_OUT, where a timeout returns false. When
 * FeatureCompat.isOzipPackageMode() is set, only paths with an ozip extension are scanned. These
 * are scanned first in encrypt-only mode and then, if FileManagerUtils.isFallbackScanEnabled(),
 * again without that requirement. Otherwise a single scan runs on any path.
 */
package com.oplus.ota.upgrade

import android.app.Activity
import android.text.TextUtils
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.filecheck.UpgradeChecker as OzipInfoReader
import app.filecheck.UpgradeConfirmHelper as OtaLauncher
import app.filecheck.UpgradeInfo as OtaFileInfo
import com.velvatra.common.compat.PropertyCompat
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Logger
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.apache.commons.io.FilenameUtils

object OtaUtils {

    private const val TAG = "BaseFileBean"

    /**
     * In milliseconds, as withTimeout reads its Long argument, so each scan gets one second.
     */
    private const val TIME_OUT = 1000L

    suspend fun checkOzipFile(activity: Activity, bean: BaseFileBean): Boolean {
        // Returns false before any file is read when the property reports no OTA update is needed.
        if (withContext(Dispatchers.IO) { !PropertyCompat.isNeedUpdateByOta }) {
            return false
        }
        val isEncryptSupportOnly = FeatureCompat.isOzipPackageMode()
        if (isEncryptSupportOnly) {
            val path = bean.data ?: return false
            val extension = FilenameUtils.getExtension(path)
            // The check ignores case, so "update.OZIP" passes, and a path with no extension is
            // rejected.
            if (TextUtils.isEmpty(extension)
                || "ozip" != extension.lowercase(Locale.getDefault())
            ) {
                return false
            }
            var ozipInfo: OtaFileInfo? = null
            try {
                // withTimeout cancels the IO block after TIME_OUT and throws
                // TimeoutCancellationException, caught below so callers get false rather than a
                // cancellation.
                withTimeout(TIME_OUT) {
                    withContext(Dispatchers.IO) {
                        ozipInfo = OzipInfoReader(isEncryptSupportOnly).scanPackage(path)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                Logger.debug(TAG, "checkExist timeout")
                return false
            }
            // A non-null result launches the confirmation and ends the check, while null falls
            // through to the fallback scan.
            ozipInfo?.let {
                OtaLauncher.checkAndConfirm(activity, null, path, it)
                return true
            }
            if (!FileManagerUtils.isFallbackScanEnabled()) {
                return false
            }
            // Retry reading the file without requiring encryption
            try {
                withTimeout(TIME_OUT) {
                    withContext(Dispatchers.IO) {
                        ozipInfo = OzipInfoReader(false).scanPackage(path)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                Logger.debug(TAG, "checkExist timeout")
                return false
            }
            ozipInfo?.let {
                OtaLauncher.checkAndConfirm(activity, null, path, it)
                return true
            }
            return false
        }
        // With ozip mode off, the encryption flag passed below is false and no extension filter
        // applies.
        val path = bean.data ?: return false
        var ozipInfo: OtaFileInfo? = null
        try {
            withTimeout(TIME_OUT) {
                withContext(Dispatchers.IO) {
                    ozipInfo = OzipInfoReader(isEncryptSupportOnly).scanPackage(path)
                }
            }
        } catch (e: TimeoutCancellationException) {
            Logger.debug(TAG, "checkExist timeout")
            return false
        }
        return ozipInfo?.let {
            OtaLauncher.checkAndConfirm(activity, null, path, it)
            true
        } ?: false
    }
}
