/*
 * Passes a changed bean, which may be null, to the fragment's album adapter. Nothing happens when
 * the fragment has no adapter.
 */
package com.oplus.filemanager.category.album.ui

import app.base.BaseFileBean

class SelectionChangeHandler(
    private val fragment: AlbumFragment,
) : (BaseFileBean?) -> Unit {
    override fun invoke(p1: BaseFileBean?) {
        this.onSelectionChanged(p1)
    }

    fun onSelectionChanged(p1: BaseFileBean?) {
        val adapter = this.fragment.getAlbumAdapter()
        adapter?.setBean(p1)
    }
}
