/*
 * While the fragment view's lifecycle is at least the given state, storage items stream into a
 * StorageItemsCollector.
 */
package com.oplus.filemanager.parentchild.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun startStoragePanelObserver(
    viewLifecycleOwner: Fragment,
    state: Lifecycle.State,
    mainParentFragment: MainParentFragment
) {
    viewLifecycleOwner.viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
        // With no view model the block simply returns and is tried again on the next entry into
        // the state.
        MainParentFragment.getCategoryViewModel(mainParentFragment)?.getStorageItemsFlow()
            ?.collect(
                StorageItemsCollector(mainParentFragment)
            )
    }
}
