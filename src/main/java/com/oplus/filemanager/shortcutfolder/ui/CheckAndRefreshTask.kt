/*
 * Checks whether the file still exists and, only if it is gone, asks the view model to reload the
 * list.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.base.BaseFileBean

class CheckAndRefreshTask(
    private val bean: BaseFileBean,
    private val fragment: ShortcutFolderFragment,
) {
    suspend fun run() {
        if (bean.checkExists()) {
            return
        }
        fragment.viewModel()?.launchLoadData()
    }
}
