/*
 * Receives storage UI states from a flow and passes each non-null item list to the fragment.
 */
package com.oplus.filemanager.parentchild.ui

import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.ui.uistate.StorageUiState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.FlowCollector

internal class StorageItemsCollector(private val fragment: MainParentFragment) :
    FlowCollector<StorageUiState> {
    suspend fun collectStorageItems(state: StorageUiState) {
        FileLogger.d("MainParentFragment", "startObserve storageItems ${state.storageItems}")
        // A null storageItems is still logged but leaves the fragment unchanged.
        state.storageItems?.let { items ->
            val newList = CopyOnWriteArrayList(items)
            fragment.updateStorageItems(newList)
        }
    }

    /**
     * Each value emitted by the flow goes through collectStorageItems.
     */
    override suspend fun emit(value: StorageUiState) {
        collectStorageItems(value)
    }
}
