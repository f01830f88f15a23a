/*
 * Switches the fragment between selection mode and normal mode when the list mode changes. While
 * the scan mode is not in its initial state, a change only marks the toolbar animation tag and
 * returns. Mode 2 filters the selection and turns on choice mode. It also widens the bottom
 * padding, animates the toolbar into edit and select menus, resets navigation and hides the
 * feedback button. Any other mode reverses each of those steps and sets a fixed padding.
 */
package com.oplus.filemanager.shortcutfolder.ui

import android.view.View
import androidx.lifecycle.Observer
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileLogger
import app.shortcut.res.IdRes

class ToolbarModeObserver(
    private val viewModel: ShortcutFolderViewModel,
    private val fragment: ShortcutFolderFragment,
) : Observer<Any?> {
    /**
     * The value must be a Number; a null or any other type throws here.
     */
    override fun onChanged(value: Any?) {
        (value as Number).toInt()?.run { updateListMode(this) }
    }

    internal fun updateListMode(mode: Int) {
        if (!viewModel.getScanModeState().isInitState) {
            fragment.currentToolbar()?.setTag(IdResources.toolbar_animation_id, true)
            return
        }
        FileLogger.debugWithTag("ShortcutFolderFragment", "mListModel=$mode")
        if (mode == 2) {
            fragment.filterList(fragment.viewModel()?.getSelectedItems())
            // Pending reload is set true while selecting and cleared again on exit.
            fragment.setPendingReload(true)
            fragment.adapter()?.switchChoiceMode(true)
            fragment.recyclerView()?.apply {
                // The new bottom padding is the list padding measured against the navigation tool
                // plus 22dp. For example, 120 px plus 66 px (22dp at density 3) gives 186 px.
                val newPaddingBottom = DisplayUtils.getListBottomPadding(this,
                    fragment.getBaseActivity()?.findViewById(IdRes.navigation_tool)) +
                    MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.dimen_22dp)
                setPadding(paddingLeft, paddingTop, paddingRight, newPaddingBottom)
            }
            fragment.currentToolbar()?.apply {
                // The show step applies the edit toolbar before the select toolbar.
                fragment.animateActionMode(this, { animateToolbarShow(fragment, this) })
                setTag(IdResources.toolbar_animation_id, true)
            }
            // Navigation changes go through the fragment's batch runner: entering resets and
            // updates the items, and leaving only refreshes them.
            fragment.runInBatch(ToolbarEnterAction(fragment))
            fragment.feedbackButton()?.visibility = View.GONE
        } else {
            fragment.adapter()?.switchChoiceMode(false)
            fragment.recyclerView()?.apply {
                // Normal mode drops the computed padding and uses a fixed 52dp instead.
                setPadding(paddingLeft, paddingTop, paddingRight,
                    MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.dimen_52dp))
            }
            fragment.currentToolbar()?.apply {
                val hideAction = Runnable { animateToolbarHide(fragment, this) }
                // The tag's current value is passed as the animation flag. It is true only after
                // an earlier mode switch or a non-initial scan-mode call has set it. Then it is
                // set true for later calls.
                fragment.animateActionMode(this, hideAction, this.getTag(IdResources.toolbar_animation_id) == true)
                setTag(IdResources.toolbar_animation_id, true)
            }
            fragment.setPendingReload(false)
            fragment.runInBatch(ToolbarExitAction(fragment))
            fragment.feedbackButton()?.visibility = View.VISIBLE
        }
    }

    companion object {
        private fun animateToolbarShow(fragment: ShortcutFolderFragment, toolbar: COUIToolbar) {
            fragment.applyEditToolbar(toolbar)
            fragment.applySelectToolbar(toolbar)
        }

        private fun animateToolbarHide(fragment: ShortcutFolderFragment, toolbar: COUIToolbar) {
            fragment.applyToolbar(toolbar)
            fragment.refreshScanModeItem(toolbar)
        }
    }
}
