/*
 * Passes each refresh request from the picker view model to a ReloadCollector, and returns at once
 * when there is no view model.
 */
package com.oplus.filemanager.picker.category

internal class ReloadObserverBlock(
    private val pickerFragment: PickerCategoryFragment,
) {
    suspend operator fun invoke() {
        val flow = PickerCategoryFragment.getPickerViewModel(pickerFragment)?.refreshRequestFlow ?: return
        flow.collect(ReloadCollector(pickerFragment))
    }
}
