/*
 * Initializes WorkManager once per process with a default configuration and caches the instance
 * for DisconnectHelper. initSafely checks internal storage, then calls initWorkManager. That
 * reuses the existing instance when getInstance succeeds and otherwise calls
 * WorkManager.initialize. getWorkManager only returns the cached field.
 */
package com.oplus.filemanager.category.remotedevice.disconect

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import com.velvatra.common.utils.FeatureUtils
import app.compat2.StoragePathCompat
import androidx.work.WorkManager

object SafeWorkManagerInit {
    private const val TAG = "SafeWorkManagerInit"
    /**
     * Set after the first attempt that passes the storage check, whether it succeeded or not;
     * later initSafely calls only report whether workManager is non-null, so a failed attempt is
     * never retried.
     */
    private var isInitialized = false
    private var workManager: WorkManager? = null

    @JvmStatic
    fun initSafely(context: Context): Boolean {
        if (isInitialized) {
            return workManager != null
        }

        // 首先检查存储空间
        if (FeatureUtils.storageAvailableSizeCanOperate(StoragePathCompat.getInternalStoragePath(context))) {
            Log.w(TAG, "Storage space is low, cannot initialize WorkManager")
            return false
        }

        // 尝试初始化 WorkManager
        val success = initWorkManager(context)
        isInitialized = true
        Log.d(TAG, "WorkManager initialization result: $success")
        return success
    }

    private fun initWorkManager(context: Context): Boolean {
        return try {
            if (isWorkManagerInitialized(context)) {
                Log.d(TAG, "WorkManager already initialized")
                workManager = WorkManager.getInstance(context)
                return true
            }

            // 使用默认配置初始化
            val workManagerConfig =
                Configuration.Builder()
                    .build()

            // initialize throws if WorkManager is already set up; that lands in the catch and
            // returns false.
            WorkManager.initialize(context, workManagerConfig)
            workManager = WorkManager.getInstance(context)
            Log.d(TAG, "WorkManager initialized successfully with custom config")
            true
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to initialize WorkManager: ${e.message}", e)
            when (e) {
                is android.database.sqlite.SQLiteDiskIOException ->
                    Log.e(TAG, "SQLite disk I/O error - storage space issue")
                is android.database.sqlite.SQLiteException ->
                    Log.e(TAG, "SQLite error - database corruption or storage issue")
                else -> Log.e(TAG, "Unknown error during WorkManager initialization")
            }
            workManager = null
            false
        }
    }

    private fun isWorkManagerInitialized(context: Context): Boolean {
        // Any throw from getInstance is taken to mean WorkManager is not set up yet.
        return try {
            WorkManager.getInstance(context)
            true
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun getWorkManager(): WorkManager? = workManager
}
