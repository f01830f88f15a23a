/*
 * Receives each UI state from the flow, logs it and hands it to the fragment's handleUiState in
 * the order the states are emitted.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Named FlowCollector for the UI state flow.
 */
class UiStateCollector(
    private val fragment: FileDriveFragment,
) : FlowCollector<FileDriveUiState> {

    override suspend fun emit(value: FileDriveUiState) {
        FileLogger.d("FileDriveFragment", "startDriveUIObserver -> uiState = $value")
        fragment.handleUiState(value)
    }
}
