/*
 * Applies a new scan mode value to the fragment as its grid span count.
 */
package com.oplus.filemanager.category.album.ui

class ScanModeChangeHandler(
    private val fragment: AlbumFragment,
    private val model: AlbumFragmentViewModel,
) : (Int?) -> Unit {
    override fun invoke(p1: Int?) {
        this.onScanModeChanged(p1)
    }

    fun onScanModeChanged(p1: Int?) {
        val fragment = this.fragment
        val model = this.model
        // A null value throws NullPointerException before the fragment is touched.
        fragment.setGridSpanCount(p1!!)
    }
}
