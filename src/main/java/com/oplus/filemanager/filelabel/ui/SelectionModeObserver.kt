/*
 * Reacts to list-mode changes by switching the label page between selection mode, value 2, and
 * normal browsing. It acts only while the fragment is on the main page, not hidden and visible.
 * Entering selection moves navigation, adapter, toolbar, add button, search entry and bounce
 * layout into editing state; any other value, null included, puts each of them back.
 */
package com.oplus.filemanager.filelabel.ui

import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.utils.Logger

private class SelectionModeObserver(private val fragment: MainFileLabelFragment) : (Int?) -> Unit {

    override fun invoke(listMode: Int?) {
        Logger.i("MainFileLabelFragment", " isHidden ${fragment.isHidden} isVisible ${fragment.isVisible}")
        // Changes that arrive while the page is off-screen or hidden are ignored, and the UI keeps
        // its current state.
        if (!(fragment.isInMainPageStatic() && !fragment.isHidden && fragment.isVisible)) {
            return
        }
        if (listMode != null && listMode == 2) {
            Logger.i("MainFileLabelFragment", "mListModel is LIST_SELECTED_MODE")
            fragment.setNeedRefresh(true)
            // Navigation mode changes are skipped when the base activity is not a
            // NavigationController.
            fragment.runSilentlyStatic {
                (fragment.getBaseActivity() as? NavigationController)?.enterSelectionMode()
            }
            fragment.getLabelAdapter()?.setSelectionMode(true)
            val toolbar = fragment.getToolbarStatic()
            if (toolbar != null) {
                fragment.setupEditToolbarStatic(toolbar)
                // The title comes from updateSelectAllStatic, called on the toolbar that was just
                // set up for editing.
                val title = fragment.updateSelectAllStatic(toolbar)
                fragment.setTitleStatic(title)
            }
            fragment.hideAddFab()
            fragment.getSearchEntryViewStatic()?.isEnabled = false
            // While selecting, the layout is reset and bouncing is turned off; leaving selection
            // turns bouncing back on without a reset.
            fragment.getBounceLayoutStatic()?.let { layout ->
                layout.reset()
                layout.setDisallowBounce(true)
            }
        } else {
            Logger.i("MainFileLabelFragment", "mListModel is NOT LIST_SELECTED_MODE")
            fragment.setNeedRefresh(false)
            fragment.runSilentlyStatic {
                (fragment.getBaseActivity() as? NavigationController)?.exitSelectionMode()
            }
            fragment.getLabelAdapter()?.setSelectionMode(false)
            // The normal toolbar is restored only when a toolbar exists.
            if (fragment.getToolbarStatic() != null) {
                fragment.refreshToolbarStatic()
            }
            fragment.showAddFab()
            fragment.getSearchEntryViewStatic()?.isEnabled = true
            fragment.getBounceLayoutStatic()?.setDisallowBounce(false)
        }
    }
}
