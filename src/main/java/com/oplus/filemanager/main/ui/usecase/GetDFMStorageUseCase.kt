/*
 * Builds one DfmStorage entry from a Bundle read through an injected FeatureLauncher and appends
 * it to the caller's storage list, working on the default dispatcher. The same bundle-to-state
 * conversion handles both the Bundle returned by readState and any Bundle passed to its callback.
 * Inside the callback, DfmStorage entries already in the list are updated in place and the result
 * also goes to consumer. With no launcher, or a null return, an empty Bundle produces a blank
 * entry.
 */
package com.oplus.filemanager.main.ui.usecase

import android.os.Bundle
import android.os.SystemClock
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.main.ui.uistate.StorageState
import app.dfm.FeatureLauncher
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 封装DFM存储设备相关数据的加载逻辑
 */
class GetDFMStorageUseCase(
    val consumer: Consumer<StorageState.DfmStorage>,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private fun handleBundleData(bundle: Bundle, from: String): StorageState.DfmStorage {
        FileLogger.debugWithTag(TAG, "handleBundleData from:$from $bundle")
        val deviceName = bundle.getString("device_name")
        val deviceType = bundle.getInt("device_type")
        val queryTime = SystemClock.elapsedRealtime()

        // A missing or empty device name means no device, so every field is blank or zero except
        // queryTime.
        return if (deviceName.isNullOrEmpty()) {
            StorageState.DfmStorage("", "", 0, 0, 0, 0, 0, queryTime)
        } else {
            val mountPath = bundle.getString("mount_path") ?: ""
            val totalSize = bundle.getLong("total_size")
            val availableSize = bundle.getLong("available_size")
            // The file system type is fixed at 2 and is not read from the bundle.
            val fileSystemType = 2
            val connectTime = bundle.getLong("connect_time")
            StorageState.DfmStorage(
                deviceName,
                mountPath,
                totalSize,
                availableSize,
                fileSystemType,
                deviceType,
                connectTime,
                queryTime,
            )

        }
    }

    suspend fun updateStorageList(list: MutableList<StorageState>) {
        withContext(defaultDispatcher){
            val featureLauncher = Injector.injectFactory<FeatureLauncher>()
            val stateBundle = featureLauncher?.readState { bundle ->
                val result = handleBundleData(bundle as android.os.Bundle, "consumer")
                // The callback works on the same list that the last step appends to, so existing
                // entries are overwritten with copyFrom instead of being removed and added again.
                list.forEach {
                    if(it is StorageState.DfmStorage){
                        FileLogger.debugWithTag(TAG, "invoke update dfm:$it")
                        it.copyFrom(result)// 更新对象属性，这样就不用移除，重新add了。
                    }
                }
                consumer.accept(result)
            }?: Bundle()
            // An empty fallback Bundle has no device_name, so this appends the blank entry.
            list.add(handleBundleData(stateBundle, "return"))
        }
    }

    companion object {
        private const val TAG = "GetDFMStorageUseCase"
    }

}
