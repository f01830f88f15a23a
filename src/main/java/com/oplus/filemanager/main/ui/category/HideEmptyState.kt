/*
 * Shows the fragment's space text and hides its arrow image, the inverse of ShowEmptyState. A null
 * view is skipped.
 */
package com.oplus.filemanager.main.ui.category

import android.view.View

class HideEmptyState(
    private val fragment: MainCategoryFragment
) {
    suspend fun execute() {
        fragment.getSpaceText()?.visibility = View.VISIBLE
        fragment.getArrowImage()?.visibility = View.GONE
    }
}
