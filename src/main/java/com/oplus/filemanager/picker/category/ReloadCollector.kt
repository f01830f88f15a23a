/*
 * Collects a flow of reload flags for a PickerCategoryFragment, logging every value and asking the
 * fragment to load its data again only when the flag is true.
 */
package com.oplus.filemanager.picker.category

import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.flow.FlowCollector

class ReloadCollector(
    private val fragment: PickerCategoryFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(reloadData: Boolean) {
        onReloadChanged(reloadData)
    }

    private suspend fun onReloadChanged(reloadData: Boolean) {
        FileLogger.d("PickerCategoryFragment", "reloadData -> $reloadData")
        if (reloadData) {
            fragment.onResumeLoadData()
        }
    }
}
