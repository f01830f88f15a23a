/*
 * Runnable action that pushes a loaded FileListModel into the fragment's adapter, setting its
 * search key and re-enabling folder animations before handing over the files and selection.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.base.FileListModel
import app.base.BaseFileBean

class ApplyResultAction(private val fragment: ShortcutFolderFragment, private val model: FileListModel) : () -> Unit {
    override fun invoke() {
        updateFiles()
    }

    private fun updateFiles() {
        adapterOf(fragment)?.run {
            setKey(model.keyWord)
            folderAnimatorOf(fragment).skipAnimations = false
            setData(model.fileList as ArrayList<BaseFileBean>, model.selectedItems)
        }
    }
}
