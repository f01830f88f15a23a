/*
 * Hides the fragment's space text and shows its arrow image, inverting HideEmptyState. A null view
 * is skipped.
 */
package com.oplus.filemanager.main.ui.category

import android.view.View

class ShowEmptyState(
    private val fragment: MainCategoryFragment
) {
    suspend fun execute() {
        fragment.getSpaceText()?.visibility = View.GONE
        fragment.getArrowImage()?.visibility = View.VISIBLE
    }
}
