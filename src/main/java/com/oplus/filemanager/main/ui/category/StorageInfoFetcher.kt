/*
 * Builds the list of storage entries by passing one shared mutable list through a fixed sequence
 * of use cases, then publishes it to the view model's UI state. DFM storage changes reported by
 * its use case are routed to the model separately through a callback.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.utils.FileLog
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.ui.usecase.GetDFMStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetRemoteDeviceStorageUseCase
import com.oplus.filemanager.main.ui.usecase.OtgStorageUseCase
import com.oplus.filemanager.main.ui.usecase.PhoneStorageUseCase
import com.oplus.filemanager.main.ui.usecase.PrivateSafeStorageUseCase
import com.oplus.filemanager.main.ui.usecase.SdCardStorageUseCase
import com.oplus.filemanager.main.ui.usecase.StorageInfoUseCase
import java.util.function.Consumer
import kotlinx.coroutines.flow.update

class StorageInfoFetcher(
    private val loadAppStorage: Boolean,
    private val model: MainCategoryViewModel
) {
    suspend fun fetch() {
        // Every use case below is handed this same list in turn, and the list is published only
        // after all of them return.
        val storageItems: MutableList<StorageState> = mutableListOf()
        PhoneStorageUseCase().invoke(storageItems)
        SdCardStorageUseCase().invoke(storageItems)
        OtgStorageUseCase().invoke(storageItems)
        StorageInfoUseCase().loadStorageInfo(storageItems)
        GetRemoteDeviceStorageUseCase().getDeviceList(storageItems)
        // The consumer lets the DFM use case pass a changed DfmStorage item to
        // model.updateDfmItemFromState.
        GetDFMStorageUseCase(Consumer<StorageState.DfmStorage> { item ->
            onStorageItemChanged(model, item)
        }).updateStorageList(storageItems)
        PrivateSafeStorageUseCase().invoke(storageItems)

        FileLog.i(TAG, "fetchStorageInfo -> storageItems = $storageItems loadAppStorage = $loadAppStorage")

        model.recentFiles = storageItems

        // update retries the copy lambda if the state changes concurrently, so only storageItems
        // is replaced and other fields written meanwhile are kept.
        model.uiState.update { oldUiState ->
            oldUiState.copy(storageItems = storageItems)
        }
    }

    private fun onStorageItemChanged(model: MainCategoryViewModel, item: StorageState.DfmStorage) {
        model.updateDfmItemFromState(item)
    }

    companion object {
        private const val TAG = "MainCategoryViewModel"
    }
}
