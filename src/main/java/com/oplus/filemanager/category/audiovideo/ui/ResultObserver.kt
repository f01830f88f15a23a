/*
 * Callback that passes each file list result, together with its view model, to the fragment for
 * rendering.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.base.FileListModel

internal class ResultObserver(
    private val fragment: CategoryAudioFragment,
    private val model: CategoryAudioFragmentViewModel
) : (FileListModel) -> Unit {

    override fun invoke(data: FileListModel) {
        fragment.renderUiState(data, model)
    }
}
