/*
 * Forwards a loaded file list, together with the view model, to the fragment so it can update its
 * UI state.
 */
package com.oplus.filemanager.category.album.ui

import app.base.FileListModel

class ListLoadedHandler(
    private val fragment: AlbumFragment,
    private val model: AlbumFragmentViewModel,
) : (FileListModel?) -> Unit {
    override fun invoke(p1: FileListModel?) {
        this.onListLoaded(p1)
    }

    fun onListLoaded(p1: FileListModel?) {
        val fragment = this.fragment
        // A null list throws NullPointerException here instead of reaching the fragment.
        fragment.updateUiState(p1!!, this.model)
    }
}
