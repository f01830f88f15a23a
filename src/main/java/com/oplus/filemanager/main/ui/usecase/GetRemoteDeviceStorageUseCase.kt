/*
 * Fetches remote device states through an injected FileOperations progress listener and appends
 * one RemoteDeviceStorage to the caller's list. suspendCancellableCoroutine turns the first
 * callback into a suspending result, and withTimeoutOrNull limits the wait to one second. The
 * callback writes the captured hasResult and deviceList variables, which are read after the wait.
 * After a timeout or a caught exception, the entry gets an empty list. Found devices are sorted by
 * size, largest first.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.main.ui.uistate.StorageState
import app.state.DeviceState2
import java.util.Collections
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.filemanager.service.FileOperations

class GetRemoteDeviceStorageUseCase(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    suspend fun getDeviceList(list: MutableList<StorageState>): Boolean {
        return withContext(defaultDispatcher) {
            // The hash identifies this instance in every log line of one call.
            val id = this@GetRemoteDeviceStorageUseCase.hashCode()
            FileLogger.debugWithTag(TAG, "getDeviceList -> invoke, $id")
            val fileOperations = Injector.injectFactory<FileOperations>()
            var hasResult = false
            var deviceList: MutableList<DeviceState2>? = null
            var error: Throwable? = null
            try{
                // On timeout this returns null and deviceList keeps whatever the callback stored,
                // which is null if no callback ran.
                withTimeoutOrNull(1000) { //1s超时
                    deviceList = suspendCancellableCoroutine { continuation ->
                        if (fileOperations == null) {
                            FileLogger.debugWithTag(TAG, "getDeviceList -> api null, $id")
                            hasResult = true
                            // Without the API the call resumes at once with an empty list, and
                            // this still counts as a result.
                            continuation.resume(mutableListOf<DeviceState2>().also { deviceList = it })
                        } else {
                            fileOperations.setProgressListener {
                                FileLogger.debugWithTag(TAG, "getDeviceList -> callback, $id")
                                // A callback after the timeout or after an earlier resume is only
                                // logged, so the continuation is never resumed twice.
                                if (continuation.isActive) {
                                    hasResult = true
                                    deviceList = it
                                    continuation.resume(it)
                                } else {
                                    FileLogger.warnWithTag(
                                        TAG,
                                        "getDeviceList -> continuation is not Active, $id",
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (it:Throwable){
                error = it
            }
            error?.let {
                FileLogger.warnWithTag(TAG,"getDeviceList -> error cause ${it.message}, hasResult $hasResult, $id")
            }

            FileLogger.debugWithTag(TAG, "getDeviceList -> hasResult $hasResult, $id")
            val deviceStorage = if (hasResult) {
                // Sorts the list in place before it is wrapped.
                deviceList?.let { sortDevices(it) }
                StorageState.RemoteDeviceStorage(deviceList)
            } else {
                StorageState.RemoteDeviceStorage(mutableListOf())
            }
            // The Boolean returned by add is the function's return value.
            list.add(deviceStorage)
        }
    }

    /**
     * Orders the list in place from largest size to smallest, so sizes 3, 10, 5 become 10, 5, 3.
     * Collections.sort is stable, so devices of equal size keep their relative order.
     */
    private fun sortDevices(list: MutableList<DeviceState2>) {
        val comparator = { first: DeviceState2, second: DeviceState2 ->
            when {
                // 第二个对象的size更大时返回1
                second.size > first.size -> 1
                // 当大小相等时返回0
                second.size == first.size -> 0
                // 第一个对象的size更大时返回-1
                else -> -1
            }
        }
        Collections.sort(list, comparator)
    }

    companion object {
        const val TAG = "GetRemoteDeviceStorageUseCase"
    }
}
