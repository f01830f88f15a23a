/*
 * A deferred task that, when invoked, pushes a recent view state's source list, display list and
 * selected items into a MainRecentAdapter.
 */
package com.oplus.filemanager.picker.recent

import com.oplus.filemanager.recent.adapter.MainRecentAdapter
import app.result.BaseRecentEntity
import com.oplus.filemanager.recent.ui.MainRecentViewModel

class RecentListUpdater(
    private val adapter: MainRecentAdapter,
    private val viewState: MainRecentViewModel.RecentViewState
) : () -> Unit {

    override fun invoke() {
        adapter.updateData(
            viewState.sourceList,
            viewState.displayList as MutableList<BaseRecentEntity>,
            viewState.selectedItems
        )
    }

}
