/*
 * Forwards each observed FileBrowserState, together with the stored view model, to the fragment's
 * applyFileListState, which does the actual work.
 */
package com.oplus.filebrowser.otg

import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel

internal class OtgSelectionObserver(
    private val fragment: OtgFileFragment,
    private val viewModel: SelectFileBrowserViewModel,
) : Function1<SelectFileBrowserViewModel.FileBrowserState, Unit> {

    override fun invoke(state: SelectFileBrowserViewModel.FileBrowserState) {
        fragment.applyFileListState(state, viewModel)
    }
}
