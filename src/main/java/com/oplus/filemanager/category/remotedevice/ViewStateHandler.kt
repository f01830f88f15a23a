/*
 * Callback that logs a debug entry under the fragment's tag. It then forwards each file list
 * state, together with the view model, to the fragment's onFileListChanged helper.
 */
package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.utils.FileLogger

internal class ViewStateHandler(
    private val fragment: CategoryRemoteFileFragment,
    private val model: CategoryRemoteFileViewModel
) : (CategoryRemoteFileViewModel.FileListState
) -> Unit {
    override fun invoke(state: CategoryRemoteFileViewModel.FileListState
) {
        FileLogger.debugWithTag("CategoryRemoteFileFragment", "")
        CategoryRemoteFileFragment.onFileListChanged(fragment, state, model)
    }
}
