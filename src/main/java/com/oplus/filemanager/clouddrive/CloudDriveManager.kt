/*
 * Guards every call into the cloud SDKs so that no Throwable reaches the caller. Each failure is
 * logged and replaced by a fallback: an empty string for the package name, false for the support
 * checks, and no effect for the actions. Background upload runs the SDK's init and then its upload
 * on an IO coroutine, and reports a result code through the optional callback.
 */
package com.oplus.filemanager.clouddrive

import android.content.Context
import android.net.Uri
import app.dalnetia.DalneTiaManager
import com.heytap.cloud.sdk.base.CloudBaseUtils
import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CloudDriveManager {
    private const val TAG = "CloudDriveManager"
    @JvmStatic
    fun getCloudPackageName(context: Context): String {
        return try {
            // A null package name and a thrown failure both come back as an empty string.
            CloudBaseUtils.getCloudPackageName(context) ?: ""
        } catch (e: Throwable) {
            FileLogger.error(TAG,"getCloudPackageName -> error cause ${e.message}")
            ""
        }
    }

    @JvmStatic
    fun isSupportBackgroundUpload(context: Context): Boolean {
        return try {
            // Catching Throwable, not just Exception, means Errors raised by the SDK also end as
            // false instead of crashing.
            DalneTiaManager.isSupportBackgroundUpload(context)
        } catch (e: Throwable) {
            FileLogger.error(TAG,"isSupportBackgroundUpload -> error cause ${e.message}")
            false
        }
    }

    @JvmStatic
    fun isSupportDalneTia(context: Context): Boolean {
        return try {
            DalneTiaManager.isSupportDalneTia(context)
        } catch (e: Throwable) {
            FileLogger.error(TAG,"isSupportDalneTia -> error cause ${e.message}")
            false
        }
    }

    @JvmStatic
    fun startDalneTiaActivity(context: Context) {
        try {
            DalneTiaManager.startCloudDriverActivity(context)
        } catch (e: Throwable) {
            FileLogger.error(TAG,"startDalneTiaActivity -> error cause ${e.message}")
        }
    }

    @JvmStatic
    fun uploadFiles(context: Context, paths: ArrayList<Uri>) {
        try {
            DalneTiaManager.sendPathUris2CloudDriver(context, paths)
        } catch (e: Throwable) {
            FileLogger.error(TAG,"uploadFiles -> error cause ${e.message}")
        }
    }

    /**
     * Returns at once, and the code arrives later through callback on a Dispatchers.IO thread. SDK
     * codes pass through as they are, and -1 stands for any thrown failure.
     */
    fun uploadFileInBackground(context: Context, paths: ArrayList<Uri>, callback: ((Int) -> Unit)?) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val myCloudManager = DalneTiaManager.getInstance()
                    val initResult = myCloudManager.init(context)
                    FileLogger.debug(TAG, "uploadFileInBackground init code: ${initResult.getCode()}, msg : ${initResult.getMessage()}")
                    // The upload runs only after init returns 0. An init code of 3, for example,
                    // goes straight to callback and nothing is uploaded.
                    if (initResult.getCode() != 0) {
                        callback?.invoke(initResult.getCode())
                        return@launch
                    }
                    val result = myCloudManager.uploadFileInBackground(paths)
                    FileLogger.debug(TAG, "uploadFileInBackground result code: ${result.getCode()}, msg : ${result.getMessage()}")
                    callback?.invoke(result.getCode())
                } catch (e: Throwable) {
                    FileLogger.error(TAG,"uploadFileInBackground -> error cause ${e.message}")
                    callback?.invoke(-1)
                }
            }
        } catch (e: Throwable) {
            FileLogger.error(TAG,"uploadFileInBackground -> error cause ${e.message}")
            callback?.invoke(-1)
        }
    }
}
