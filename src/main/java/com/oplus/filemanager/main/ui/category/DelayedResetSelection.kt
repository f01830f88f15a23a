/*
 * After a 350 ms delay posted through the fragment, clears the category selection and reloads the
 * Cdp helper's labels. Either step is skipped if its object is null.
 */
package com.oplus.filemanager.main.ui.category

class DelayedResetSelection(
    private val fragment: MainCategoryFragment
) {
    suspend fun execute() = fragment.postDelayedAction(350L) {
        fragment.getCategoryViewModel()?.clearSelection()
        fragment.getCdpHelper()?.loadLabels()
    }
}
