/*
 * Highlights one row: records the position, rebinds that row with payload 0, then resets the
 * pending scroll value to -1.
 */
package com.oplus.filebrowser

import com.velvatra.common.utils.HighlightUtil

internal class NotifyItemChangedSuspend(
    @JvmField val position: Int?,
    @JvmField val fragment: FileBrowserFragment,
    @JvmField val viewModel: FileBrowserViewModel
) {

    fun invoke() {
        HighlightUtil.setHighlightedPosition(position!!)

        FileBrowserFragment.adapterOf(fragment)?.notifyItemChanged(
            position, 0
        )

        // This runs on the main thread, as LiveData.setValue requires.
        viewModel.getPendingScrollLive().setValue(-1)
    }
}
