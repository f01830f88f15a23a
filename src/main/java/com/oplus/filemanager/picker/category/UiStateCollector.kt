/*
 * Collects storage UI states for a PickerCategoryFragment: each state's storage items are posted
 * to the picker view model's storageInfo and then laid out by the category presenter.
 */
package com.oplus.filemanager.picker.category

import com.oplus.filemanager.main.ui.uistate.StorageUiState
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val fragment: PickerCategoryFragment
) : FlowCollector<StorageUiState> {
    override suspend fun emit(uiState: StorageUiState) {
        updateUiState(uiState)
    }

    private suspend fun updateUiState(uiState: StorageUiState) {
        fragment.pickerViewModel?.storageInfo?.postValue(uiState.storageItems)
        // The post above happens even without an activity; only the layout update is skipped.
        if (fragment.activity != null) {
            fragment.mainCategoryPresenter.updateLayoutForItems(uiState.storageItems)
        }
    }
}
