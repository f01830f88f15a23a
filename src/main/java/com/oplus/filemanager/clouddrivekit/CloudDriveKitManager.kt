/*
 * Sets up the cloud sync SDK on demand and reports whether the user's cloud space is full. The
 * first checkCloudSpaceFull call runs initSdk, which builds a CloudConfig with fixed concurrency,
 * queue and local-space limits and registers CloudAccountAgentImpl as the account source. It then
 * requests space info asynchronously and answers true, false or null through the callback.
 */
package com.oplus.filemanager.clouddrivekit

import android.app.Application
import formatter.FileNameFormatter
import fenvenia.CloudCallback
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.heytap.cloudkit.libcommon.config.CloudConfig
import com.heytap.cloudkit.libcommon.config.CloudEnv
import com.heytap.cloudkit.libcommon.config.CloudLogLevel
import com.heytap.cloudkit.libcommon.config.CloudRepeatFileConfig
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.service.CloudSpaceInfo

object CloudDriveKitManager {
    private const val TAG = "CloudDriveKitManager"
    private const val PARALLEL_FILE_COUNT = 2
    private const val PARALLEL_SLICE_COUNT = 4
    private const val MAX_WAIT_FILE_COUNT = 100

    private var initialized: Boolean = false

    /**
     * This must run before any other CloudSyncManager call. The agent is built from the app-wide
     * context, not from the passed application.
     */
    fun initSdk(application: Application) {
        // The minimum local space is 2L * 1024 * 1024 * 1024 bytes, which is 2 GiB. The Long first
        // factor keeps the product from overflowing Int.
        val config =
            CloudConfig.Builder(application).setAppId("YOUR_APP_ID").setAppPkgId("YOUR_APP_PKG_ID")
                .setAppKey("YOUR_APP_KEY")
                .setAppSecretKey("YOUR_APP_SECRET_KEY")
                .setEnv(CloudEnv.RELEASE) //设置上传文件的并发数
                .setParallelFileCount(PARALLEL_FILE_COUNT) //设置文件分片的并发数
                .setParallelSliceCount(PARALLEL_SLICE_COUNT) //上传队列最多可以下载任务数的大小
                .setMaxWaitFileCount(MAX_WAIT_FILE_COUNT) //设置最小保留空间
                .setMinAvailableLocalSpace(2L * 1024 * 1024 * 1024) //设置文件同名后的处理方式
                .setRepeatFileInOneDayConfig(CloudRepeatFileConfig.getDefault()) //写日志文件
                .setWriteLogFile(true) //设置打印台日志级别
                .setConsoleLogLevel(CloudLogLevel.LEVEL_DEBUG).build()
        CloudSyncManager.getInstance().init(config, CloudAccountAgentImpl(MyApplication.getContext()))
        // This is set after init returns, so later checkCloudSpaceFull calls skip initSdk.
        initialized = true
    }

    fun checkCloudSpaceFull(application: Application, callback: ((Boolean?) -> Unit)) {
        if (!initialized) initSdk(application)
        CloudSyncManager.getInstance().getCloudSpaceInfo(object : CloudCallback<CloudSpaceInfo> {
            override fun onSuccess(result: CloudSpaceInfo) {
                FileLogger.debugWithTag(TAG, "getCloudSpaceInfo onSuccess $result")
                val fileNameFormatter = FileNameFormatter(application)
                // Frozen space counts as used. Both sides are formatted, so a gap that disappears
                // in display rounding still counts as full.
                val usedUnitValue = fileNameFormatter.formatSize(result.usedAmount + result.frozenAmount)
                val allUnitValue = fileNameFormatter.formatSize(result.quota)
                FileLogger.debugWithTag(
                    TAG,
                    "getCloudSpaceInfo usedUnitValue:$usedUnitValue,allUnitValue:$allUnitValue"
                )
                // 格式化后的已用空间与总空间相同时也视为已满
                if (result.quota > result.usedAmount + result.frozenAmount && usedUnitValue != allUnitValue) {
                    // Space is not full only if the quota exceeds used plus frozen and the
                    // formatted strings differ. For example, quota 50 with used 40 and frozen 10
                    // gives 50 > 50, which is false, so the callback gets true.
                    callback.invoke(false)
                } else {
                    callback.invoke(true)
                }
            }

            override fun onError(error: CloudKitError) {
                FileLogger.debugWithTag(TAG, "isCloudSpaceFull->onError error=$error")
                // Null tells the caller the state is unknown, as distinct from full or not full.
                callback.invoke(null)
            }
        })
    }
}
