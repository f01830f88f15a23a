/*
 * Handles a tap on a label: items without an entity are ignored, and otherwise the bounce layout
 * may be released.
 */
package com.oplus.filemanager.filelabel.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import labelcheck.checkLabel

internal suspend fun MainFileLabelFragment.onItemClickLabel(label: FileLabelItem) {
    val labelEntity = label.labelEntity ?: run {
        return
    }
    val isSelectionMode = checkLabel(labelEntity)

    // The release happens only when checkLabel reports no selection mode.
    if (!isSelectionMode) {
        val viewModel = getViewModelStatic()
        // The release runs in the view model's scope on the main thread, and is dropped when there
        // is no view model.
        viewModel?.viewModelScope?.launch(Dispatchers.Main) {
            getBounceLayoutStatic()?.release()
        }
    }
}
