/*
 * Schedules, through the fragment's delayed-action hook with a delay of 350, a reload of
 * categories and labels from whichever view models exist.
 */
package com.oplus.filemanager.parentchild.ui

internal suspend fun delayedPanelRefresh(mainParentFragment: MainParentFragment) {
    mainParentFragment.postDelayedAction(350L) {
        MainParentFragment.getCategoryViewModel(mainParentFragment)?.loadCategoriesAsync()
        MainParentFragment.getLabelViewModel(mainParentFragment)?.loadLabels()
    }
}
