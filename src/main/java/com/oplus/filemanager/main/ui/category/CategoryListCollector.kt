/*
 * Collects storage UI states. Each state with a non-null item list goes to the fragment, and then
 * to its storage helper's layout once the fragment has an activity.
 */
package com.oplus.filemanager.main.ui.category

import com.oplus.filemanager.main.ui.uistate.StorageUiState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.FlowCollector

class CategoryListCollector(
    private val fragment: MainCategoryFragment
) : FlowCollector<StorageUiState> {

    suspend fun onCategoriesChanged(state: StorageUiState) {
        val list = state.storageItems ?: return

        // A copy-on-write copy can be iterated without failing if it is changed during iteration.
        val categoryList = CopyOnWriteArrayList(list)
        fragment.updateCategoryList(categoryList)

        // With no activity, the list is still stored but the layout is left untouched.
        if (fragment.getActivity() == null) {
            return
        }
        fragment.storageHelper.updateLayoutForItems(categoryList)
    }

    override suspend fun emit(value: StorageUiState) {
        onCategoriesChanged(value)
    }
}
