/*
 * Logs each start, then passes every UI state from the picker view model to a UiStateCollector;
 * without a view model it ends right after the log.
 */
package com.oplus.filemanager.picker.category

import com.velvatra.common.utils.FileLogger

internal class UiStateObserverBlock(
    private val pickerFragment: PickerCategoryFragment,
) {
    suspend operator fun invoke() {
        FileLogger.infoWithTag("PickerCategoryFragment", "launchAndRepeatWithViewLifecycle callback")
        val flow = PickerCategoryFragment.getPickerViewModel(pickerFragment)?.uiState ?: return
        flow.collect(UiStateCollector(pickerFragment))
    }
}
