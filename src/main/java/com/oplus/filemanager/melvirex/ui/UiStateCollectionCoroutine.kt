package com.oplus.filemanager.melvirex.ui

/**
 * Collects the ViewModel's UI state flow and delegates to UiStateCollector.
 */
internal suspend fun collectUiState(fragment: FileDriveFragment) {
    // Returns without collecting when there is no ViewModel or no event flow.
    val viewModel = fragment.getViewModel() ?: return
    val uiFlow = viewModel.uiEvents ?: return
    uiFlow.collect(UiStateCollector(fragment))
}
