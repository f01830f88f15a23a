/*
 * Reacts to a newly created folder's list position by scrolling the list to it, then highlighting
 * that row after a short pause.
 */
package com.oplus.filebrowser.otg

import androidx.lifecycle.lifecycleScope
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.HighlightUtil
import com.velvatra.common.utils.ViewUtils
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OtgCreateFolderObserver(
    private val viewModel: SelectFileBrowserViewModel,
    private val fragment: OtgFileFragment
) : Function1<Int?, Unit> {

    override fun invoke(createFolderPosition: Int?) {
        // Nothing happens unless the view model's scan mode state reports enabled.
        if (!viewModel.scanModeState.isEnabled()) {
            return
        }
        // A position of -1 means there is nothing to show, so there is no scroll and no highlight.
        if (createFolderPosition == -1) {
            return
        }
        FileLogger.d("OtgFileFragment", "startCreateFolderObserve position:$createFolderPosition")
        // The offset from ViewUtils is passed negated as the item's distance from the list's start
        // edge.
        val rightMargin = ViewUtils.getScrollOffset()
        fragment.getLayoutManagerOf()
            ?.scrollToPositionWithOffset(createFolderPosition!!, -rightMargin)
        // Highlight the created folder after a short delay
        fragment.lifecycleScope.launch(Dispatchers.Default) {
            // Waits 300 ms off the main thread so the highlight comes after the scroll request. It
            // then switches to Main, because adapter updates must run on the UI thread.
            delay(300)
            withContext(Dispatchers.Main) {
                val adapter = fragment.getAdapterOf()
                if (adapter != null) {
                    HighlightUtil.highlightedPosition = createFolderPosition!!
                    adapter.notifyItemChanged(createFolderPosition, 0)
                    // Only runs when an adapter exists; it resets the view model's scrollPosition
                    // to -1 after highlighting.
                    viewModel.scrollPosition.value = -1
                }
            }
        }
    }
}
