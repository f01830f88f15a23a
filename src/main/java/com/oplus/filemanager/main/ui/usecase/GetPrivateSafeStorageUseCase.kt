/*
 * Adds one private-safe entry to a list the caller supplies, on the injected dispatcher. The
 * entry's flag tells whether the private safe is enabled. Each call grows the list by one, so
 * reusing a list across calls gives repeated entries.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PrivateSafeUtils
import com.oplus.filemanager.main.ui.uistate.StorageUiState2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetPrivateSafeStorageUseCase(private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default) {

    companion object {
        private const val TAG = "GetPrivateSafeStorageUseCase"
    }

    suspend operator fun invoke(storageList: MutableList<StorageUiState2>) = withContext(defaultDispatcher) {
        //1、加密空间
        if (PrivateSafeUtils.isPrivateSafeEnabled()) {
            Logger.d(TAG, "ShowEncryptView")
            storageList.add(StorageUiState2.PrivateSafe(true))
        } else {
            storageList.add(StorageUiState2.PrivateSafe(false))
        }
    }
}
