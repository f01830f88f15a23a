/*
 * Runnable action that hands a FileListModel's files and selection to the fragment's adapter, then
 * filters the fragment's list by the view model's currently selected items.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.base.FileListModel
import app.base.BaseFileBean

class ShowListAction(private val fragment: ShortcutFolderFragment, private val model: FileListModel) : () -> Unit {
    override fun invoke() {
        updateFiles()
    }

    private fun updateFiles() {
        adapterOf(fragment)?.run {
            setData(model.fileList as ArrayList<BaseFileBean>, model.selectedItems)
        }

        val viewModel = viewModelOf(fragment)
        filterListOf(fragment, viewModel?.getSelectedItems())
    }
}
