/*
 * Adds one external-storage entry to a list the caller supplies, on the injected dispatcher. A
 * card counts only when it is both not removed and mounted. In that case its total and available
 * sizes are read, and the third argument is 2.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.AppContext
import app.animation.PathHelper
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.main.ui.uistate.StorageUiState2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetSDCardStorageUseCase(private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    companion object {
        private const val TAG = "GetSDCardStorageUseCase"
    }

    suspend operator fun invoke(storageList: MutableList<StorageUiState2>) = withContext(defaultDispatcher) {
        //2、sd存储
        if (!PathHelper.isExternalSdRemoved(AppContext.getContext())
            && PathHelper.isExternalSdMounted(AppContext.getContext())
        ) {
            Logger.d(TAG, "loadSizeState externalSdMounted")
            val externalStorePath = PathHelper.getExternalSdPath(AppContext.getContext())
            val totalSize = FileSizeUtils.getExternalTotalSize(externalStorePath)
            val availableSize = FileSizeUtils.getAvailableSize(externalStorePath)
            storageList.add(StorageUiState2.ExternalStorage(totalSize, availableSize, 2))
        } else {
            // Without a usable card, an entry with zero sizes and 0 is still added, so the list
            // always gets an external slot.
            storageList.add(StorageUiState2.ExternalStorage(0, 0, 0))
        }
    }
}
