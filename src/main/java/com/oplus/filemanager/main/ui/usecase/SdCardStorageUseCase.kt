/*
 * Appends one SD card entry per call, with the work done on the injected dispatcher. When
 * hasSdcard reports a card, the entry holds the real total and available sizes and 2. Otherwise it
 * holds zeros and 0.
 */
package com.oplus.filemanager.main.ui.usecase

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.main.ui.uistate.StorageState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SdCardStorageUseCase (private val dispatcher: CoroutineDispatcher = Dispatchers.Default){
    companion object {
        private const val TAG = "GetSDCardStorageUseCase"
    }
    suspend operator fun invoke(list : MutableList<StorageState>) = withContext(dispatcher){
        if (StorageUtils.hasSdcard(MyApplication.getContext())){
            FileLogger.debugWithTag(TAG,"loadSizeState externalSdMounted")
            // The path from getOtgSdPath is passed unchanged to both size helpers, so total and
            // available describe the same volume.
            val externalSdPath = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
            // Total uses the plain helper, not the after-format one that PhoneStorageUseCase uses.
            val totalSize = FileManagerUtils.getStorageTotalSize(externalSdPath)
            val availableSize = FileManagerUtils.getStorageAvailableSize(externalSdPath)
            list.add(StorageState.SdCardStorage(totalSize,availableSize, 2))
        }else {
            list.add(StorageState.SdCardStorage(0, 0, 0))
        }
    }
}
