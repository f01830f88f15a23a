/*
 * Reacts to a created folder's position by stopping any scroll and jumping the list there. It then
 * highlights the item through NotifyItemDelayedSuspend, which waits on a background dispatcher
 * before touching the UI.
 */
package com.oplus.filebrowser

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CreateFolderObserver(
    @JvmField val viewModel: FileBrowserViewModel,
    @JvmField val fragment: FileBrowserFragment
) : (Int?) -> Unit {

    fun startCreateFolderObserve(position: Int?) {

        // A position of -1, or any filter state other than the initial one, leaves the list
        // untouched.
        if (viewModel.getFilterState().isInitState && position != -1) {

            val scrollState = FileBrowserFragment.recyclerViewOf(fragment)?.scrollState

            // A running fling or drag is stopped first so it does not carry the list away from the
            // position set below.
            if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {

                FileBrowserFragment.recyclerViewOf(fragment)?.stopScroll()
            }

            val scrollState2 = FileBrowserFragment.recyclerViewOf(fragment)?.scrollState

            FileLogger.debugWithTag(
                "FileBrowserFragment",
                "startCreateFolderObserve position:$position, current scroll state:$scrollState2"
            )

            // The offset is negated, so a padding total of 40 places the item's start edge 40 px
            // before the list's start edge.
            val scrollOffset = ViewUtils2.getSortListPaddingTotal()

            FileBrowserFragment.layoutManagerOf(fragment)?.scrollToPositionWithOffset(position!!, -scrollOffset)

            fragment.lifecycleScope.launch(Dispatchers.Default) {
                NotifyItemDelayedSuspend(
                    position, fragment, viewModel
                ).invoke()
            }
        }
    }

    override fun invoke(position: Int?) {
        startCreateFolderObserve(position)
    }
}
