/*
 * Adds one reaction to the base listener's item checks: when a type-20 item is checked, its path
 * opens as a shortcut folder in the picker fragment.
 */
package com.oplus.filemanager.picker.category

import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.fileoperate.FileOperatorListenerImpl
import java.io.File

class PickerSelectionListener(
    viewModel: DragDropSelectionViewModel,
    private val fragment: PickerCategoryFragment,
) : FileOperatorListenerImpl(viewModel) {
    override fun onItemChecked(
        type: Int,
        checked: Boolean,
        item: Any?,
    ) {
        super.onItemChecked(type, checked, item)
        if (type == 20 && checked) {
            val (_, second) = (item as? Pair<*, *>) ?: return
            val folderName = File(second as String).name
            val value = PickerCategoryFragment.getPickerViewModel(fragment)?.categoryItems?.value
            val size = value?.size ?: 0

            // The last argument is the category count plus 4000001, so 12 items give 4000013, and
            // a missing view model or list gives 4000001.
            PickerCategoryFragment.openShortcutFolderStatic(fragment, folderName, second as String, size + 4000001)
        }
    }
}
