/*
 * Adds an internal-storage entry to a list the caller supplies. The total and available sizes are
 * read on the injected dispatcher, off the calling thread. If the internal SD path is not mounted,
 * nothing is added, so a call may leave the list unchanged.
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

class GetPhoneStorageUseCase(private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    companion object {
        private const val TAG = "GetPhoneStorageUseCase"
    }

    /**
     * The caller's list is changed in place. The value withContext returns is not the storage
     * entry.
     */
    suspend operator fun invoke(storageList: MutableList<StorageUiState2>) = withContext(defaultDispatcher) {
        if (PathHelper.isInternalSdMounted(AppContext.getContext())) {
            Logger.d(TAG, "loadSizeState internalSdMounted")
            val internalSdPath = PathHelper.getInternalSdPath(AppContext.getContext())
            val totalSize = FileSizeUtils.getInternalTotalSize(internalSdPath)
            val availableSize = FileSizeUtils.getAvailableSize(internalSdPath)
            storageList.add(StorageUiState2.InternalStorage(totalSize, availableSize))
        }
    }
}
