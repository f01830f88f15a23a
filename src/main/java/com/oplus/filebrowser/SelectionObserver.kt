/*
 * Hands each PickerState update, together with its ViewModel, to the fragment to render.
 */
package com.oplus.filebrowser

/** 状态变化观察者。 */
class SelectionObserver(private val fragment: FileBrowserFragment, private val model: FileBrowserViewModel) : Function1<FileBrowserViewModel.PickerState, Unit> {
    override fun invoke(uiState: FileBrowserViewModel.PickerState) {
        fragment.renderUiState(uiState, model)
    }

}
