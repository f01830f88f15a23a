package com.oplus.filemanager.main.ui.category

import com.velvatra.common.utils.FeatureToggles
import com.velvatra.common.utils.FileLog
import com.oplus.filemanager.main.ui.uistate.StorageUiState
import com.oplus.filemanager.main.ui.usecase.GetAppStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetCloudStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetDFMStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetLocalStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetMediaStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetRemoteDeviceStorageUseCase
import com.oplus.filemanager.main.ui.usecase.GetStorageCategoryUseCase
import java.util.function.Consumer
import kotlinx.coroutines.flow.update
import quickui.QuickUiCollapseHelper

class StorageInfoFetcher(
    private val loadAppStorage: Boolean,
    private val model: MainCategoryViewModel
) {
    /**
     * Each loader appends to one shared list in call order, and the UI state receives the list
     * only after every loader has run.
     */
    suspend fun fetch() {
        val storageItems: MutableList<StorageUiState.StorageUiStateItem> = mutableListOf()
        GetLocalStorageUseCase().load(storageItems)
        GetMediaStorageUseCase().load(storageItems)
        GetCloudStorageUseCase().load(storageItems)
        GetRemoteDeviceStorageUseCase().load(storageItems)
        // Later DFM item changes reach the model through updateDfmItemFromState, not through this
        // list.
        GetDFMStorageUseCase(Consumer<StorageUiState.StorageUiStateItem> { item ->
            onStorageItemChanged(model, item)
        }).load(storageItems)
        GetStorageCategoryUseCase().load(storageItems)

        // The app storage item is loaded at most once
        if (FeatureToggles.LAUNCH_OPTIMIZE_ENABLED || loadAppStorage) {
            GetAppStorageUseCase().load(storageItems)
        }

        FileLog.i(TAG, "fetchStorageInfo -> storageItems = $storageItems")

        model.setRecentFiles(storageItems)

        // update may rerun this lambda if the state changes concurrently, so it must stay free of
        // side effects.
        model.uiState.update { oldUiState ->
            oldUiState.withStorageItems(storageItems)
        }
        // Runs only after the new storage items are in the UI state.
        QuickUiCollapseHelper.onStorageInfoFetched()
    }

    private fun onStorageItemChanged(model: MainCategoryViewModel, item: StorageUiState.StorageUiStateItem) {
        model.updateDfmItemFromState(item)
    }

    companion object {
        private const val TAG = "MainCategoryViewModel"
    }
}
