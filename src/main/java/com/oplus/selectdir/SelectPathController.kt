/*
 * Manages a single SelectPathDialogFragment, found in the FragmentManager by the tag
 * "SELECT_DIALOG_FRAGMENT_TAG". Showing removes any existing instance and shows a new one, and
 * hiding dismisses it and drops the reference. updateDialogHeightIfNeed and
 * onStoragePermissionChange look the fragment up again when no reference is held. Permission
 * changes reach the dialog's first child panel fragment, which toggles its permission empty view
 * and reloads. The controller observes the lifecycle and forgets the fragment on destroy.
 */
package com.oplus.selectdir

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger

class SelectPathController(lifecycle: Lifecycle) : BaseLifeController {

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Calls that use this reference directly (openSelectPath, isDialogShowing, reloadSelectPath)
     * do nothing while it is null.
     */
    var selectPathFragment: SelectPathDialogFragment? = null

    fun showSelectPathFragment(
        fm: FragmentManager,
        mode: Int,
        category: String? = null,
        savedInstanceState: Bundle? = null,
        containContacts: Boolean = true
    ) {
        val currentFragment = fm.findFragmentByTag(
            "SELECT_DIALOG_FRAGMENT_TAG"
        ) as? SelectPathDialogFragment
        if (currentFragment != null) {
            FileLogger.debugWithTag(
                TAG,
                "showSelectPathFragmentDialog remove fragment"
            )
            try {
                // commitAllowingStateLoss lets removal go through even after state is saved; any
                // exception is only logged.
                fm.beginTransaction().remove(currentFragment).commitAllowingStateLoss()
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, e.message)
            }
        }
        selectPathFragment = currentFragment
        // A fresh instance is shown each time; nothing from the removed dialog carries over except
        // what savedInstanceState holds.
        selectPathFragment = SelectPathDialogFragment()
        try {
            selectPathFragment?.O1(true)
            selectPathFragment?.showPanel(
                fm,
                "SELECT_DIALOG_FRAGMENT_TAG",
                mode, category, savedInstanceState, containContacts
            )
        } catch (e: Exception) {
            // The new reference stays set even when showing failed.
            FileLogger.errorWithTag(TAG, "Failed to show dialog:error=${e.message}")
        }

    }

    fun hideSelectPathFragmentDialog(fm: FragmentManager) {
        val currentFragment = fm.findFragmentByTag(
            "SELECT_DIALOG_FRAGMENT_TAG"
        ) as? SelectPathDialogFragment
        if (currentFragment != null) {
            FileLogger.debugWithTag(
                TAG,
                "hideSelectPathFragmentDialog"
            )
            try {
                // Dismissal is allowed after state is saved; failures are only logged.
                currentFragment.dismissAllowingStateLoss()
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, "hideSelectPathFragmentDialog: ${e.message}")
            }
        }
        // The reference is cleared whether or not a fragment was found or dismissed.
        selectPathFragment = null
    }


    /**
     * Looks the dialog up again if no reference is held, then updates its layout.
     */
    fun updateDialogHeightIfNeed(
        fragmentManager: FragmentManager?
    ) {
        if (selectPathFragment == null) {
            selectPathFragment =
                fragmentManager?.findFragmentByTag(
                    "SELECT_DIALOG_FRAGMENT_TAG"
                ) as? SelectPathDialogFragment
        }
        FileLogger.verboseWithTag("SelectPathController", "updateDialogHeightIfNeed  $selectPathFragment ")
        selectPathFragment?.updateDialogLayout()
    }

    fun openSelectPath(fragmentManager: FragmentManager, path: String?) {
        selectPathFragment?.showFragment(
            manager = fragmentManager, tag = "SELECT_DIALOG_FRAGMENT_TAG",
            defaultPath = path, bundle = null, hasStoragePermission = true
        )
    }

    fun isDialogShowing(): Boolean {
        // Reports false when no fragment is held or it has no dialog.
        return selectPathFragment?.dialog?.isShowing ?: false
    }

    fun onStoragePermissionChange(hasStoragePermission: Boolean, fragmentManager: FragmentManager?) {
        FileLogger.debugWithTag(
            TAG,
            "onStoragePermissionChange hasStoragePermission $hasStoragePermission"
        )
        if (selectPathFragment == null) {
            // 重新获取SelectPathDialogFragment引用
            val tmpFragment: Fragment? = fragmentManager
                ?.fragments?.run {
                    // Takes the manager's first fragment rather than searching by tag, so the
                    // reference is recovered only when the dialog is first.
                    if (isEmpty()) null
                    else first()
                }

            (tmpFragment as? SelectPathDialogFragment)?.let {
                selectPathFragment = it
                FileLogger.debugWithTag("SelectPathController", "onStoragePermissionChange mSelectionPathFragment $it")
            }
        }
        selectPathFragment?.apply {
            if (!isAdded) {
                FileLogger.errorWithTag("SelectPathController", "mSelectionPathFragment is not added, return")
            } else {
                // Only the first child fragment is considered, and only if it is a
                // BaseVMPanelFragment.
                val list = this.childFragmentManager.fragments
                if (list.isEmpty()) {
                    FileLogger.errorWithTag("SelectPathController", "fragments is empty, return")
                } else {
                    FileLogger.debugWithTag(TAG, "it.childFragmentManager.fragments[0] ${list[0]}")
                    (list[0] as? BaseVMPanelFragment<*>)?.let { fragment ->
                        if (!fragment.isAdded) {
                            FileLogger.errorWithTag("SelectPathController", "child fragment is not added, return")
                        } else if (hasStoragePermission) {
                            FileLogger.debugWithTag(
                                TAG,
                                "onStoragePermissionChange isShowPermissionEmptyView ${fragment.isShowPermissionEmptyView}"
                            )
                            // Granting permission hides the empty view and reloads data only when
                            // that view was showing; otherwise nothing changes.
                            if (fragment.isShowPermissionEmptyView) {
                                fragment.setPermissionEmptyVisible(View.GONE)
                                fragment.onResumeLoadData()
                            }
                        } else {
                            // Losing permission shows the empty view but does not reload.
                            if (!fragment.isShowPermissionEmptyView) {
                                fragment.setPermissionEmptyVisible(View.VISIBLE)
                            }
                        }
                    }
                }
            }
        }
    }

    fun reloadSelectPath() {
        selectPathFragment?.refreshPanelConfig()
    }

    override fun onDestroy() {
        // Only the reference is dropped; the dialog itself is not dismissed here.
        selectPathFragment = null
    }

    companion object {
        private const val TAG = "SelectPathController"
    }
}
