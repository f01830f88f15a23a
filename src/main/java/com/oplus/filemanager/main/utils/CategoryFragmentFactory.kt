/*
 * Picks and switches the category page inside a combined parent/child fragment according to the
 * screen state from UIConfigMonitor. createCategoryFragment chooses the root page for the current
 * state. switchCategoryType reacts to a state change by removing or restoring the parent pane,
 * then carrying over edit mode or the recent page. switchToCategoryFragment and backToMainCategory
 * manage the MainCategoryFragment held in the detail container of a MainCombineFragment's child
 * fragment manager.
 */
package com.oplus.filemanager.main.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.oplus.filemanager.R.anim as AnimIds
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.parentchild.ui.MainParentFragment
import app.res.ViewIds

object CategoryFragmentFactory {
    private const val TAG = "CategoryFragmentFactory"

    /**
     * 创建分类页面
     */
    fun createCategoryFragment(): BaseMainFragment = when (UIConfigMonitor.currentScreenState()) {
        // States 2 and 3 get a parent fragment opened with 1003, while states 1 and 4 and any
        // other value get a plain MainCategoryFragment.
        1 -> MainCategoryFragment()
        4 -> MainCategoryFragment()
        2 -> MainParentFragment.newInstance(1003)
        3 -> MainParentFragment.newInstance(1003)
        else -> MainCategoryFragment()
    }

    /**
     * 大小屏/窗口切换逻辑处理
     */
    fun switchCategoryType(fragment: MainCombineFragment, categoryType: Int, isEdit: Boolean, showAddDialog: Boolean) {
        FileLogger.debugWithTag(
            TAG,
            "switch categoryType $categoryType isEdit $isEdit showAddDialog $showAddDialog"
        )
        fragment?.let {
            val windowType = UIConfigMonitor.currentScreenState()
            // State 4, logged as a switch from large to small screen, removes the master pane and
            // calls setFragmentsVisible with (false, true).
            if (windowType == 4) {
                fragment.removeMasterFragment()
                fragment.setFragmentsVisible(false, true)

                // Edit mode or a pending add dialog wins here: only the edit flag is carried over
                // and the recent page is left alone. Otherwise only categoryType 1003 switches to
                // the recent page and refreshes the second fragment.
                if (isEdit || showAddDialog) {
                    fragment.isEditState = isEdit
                } else if (categoryType == 1003) {
                    FileLogger.errorWithTag(TAG, "switch -> large screen to small screen and recent page")
                    fragment.switchRecentPage()
                    fragment.refreshSecondFragment()
                }
                FileLogger.errorWithTag(TAG, "switch 大屏切换为小屏")
            }

            // State 3, logged as small to large screen, ensures the parent fragment exists before
            // both panes are shown. The child is then reset to the category page, and edit mode is
            // re-entered only after the layout is restored.
            if (windowType == 3) {
                FileLogger.errorWithTag(TAG, "switch 小屏切换为大屏")
                fragment.ensureParentFragment()
                fragment.setFragmentsVisible(true, true)

                backToMainCategory(fragment)
                fragment.refreshChildMargin(fragment.isHalfScreen)

                if (isEdit) {
                    fragment.handleEditClick()
                }
            }

            if (windowType == 2) {
                FileLogger.errorWithTag(TAG, "switch 从大屏启动")
                fragment.setFragmentsVisible(true, true)
            }
        }
        // Runs after whichever branch applied, including states 1 and other values that match no
        // branch.
        fragment.updateActivityToolbar()
    }

    fun switchToCategoryFragment(fragment: Fragment, isEdit: Boolean) {
        if (fragment is MainCombineFragment) {
            val tag = fragment.getFragmentTag(2051)
            val fm = fragment.childFragmentManager
            var categoryFragment = fm.findFragmentByTag(tag)
            FileLogger.errorWithTag(TAG, "switchToCategoryFragment main:$fragment isEdit:$isEdit")
            if (categoryFragment != null && fm.fragments.contains(categoryFragment)) {
                // Popping happens only when an entry exists and state is not saved, because
                // popBackStack after state is saved throws. In every other case the code falls
                // through and builds a new fragment.
                if (fm.backStackEntryCount > 0 && !fm.isStateSaved) {
                    FileLogger.errorWithTag(TAG, "switchToCategoryFragment popBackStack")
                    fm.popBackStack()
                    // The fragment found by tag is taken to be the one that the pop reveals.
                    fragment.secondFragment = categoryFragment
                    return
                } else {
                    FileLogger.errorWithTag(TAG, "switchToCategoryFragment MainCategory not in backStack")
                }
            }
            val newFragment = MainCategoryFragment()
            val ft: FragmentTransaction = fm.beginTransaction()
            // Slide animations are set only outside edit mode, so in edit mode the swap happens
            // without animation.
            if (!isEdit) {
                ft.setCustomAnimations(
                    AnimIds.coui_close_slide_enter, AnimIds.coui_close_slide_exit,
                    AnimIds.coui_open_slide_enter, AnimIds.coui_open_slide_exit
                )
            }
            val currentPrimaryNavigationFragment = fragment.secondFragment
            if (currentPrimaryNavigationFragment != null) {
                ft.hide(currentPrimaryNavigationFragment)
            }
            ft.replace(ViewIds.fragment_container_view_detail, newFragment, tag)
                .commit()
            // secondFragment is updated at once, even though commit runs the transaction later.
            fragment.secondFragment = newFragment
        }
    }

    /**
     * Acts only when the fragment is a MainCombineFragment whose second fragment is a
     * MainCategoryFragment. The child is then reset to 1003, and the recent-page animation is
     * refreshed only if the host activity is a MainActivity.
     */
    fun backToMainCategory(fragment: Fragment) {
        if (fragment !is MainCombineFragment) {
            return
        }
        val flutterFragment = fragment.secondFragment ?: return

        if (flutterFragment is MainCategoryFragment) {
            fragment.setCurrentChildFragment(1003, null)
            ((fragment.activity as? MainActivity)
                ?: return).refreshRecentFragmentAnim()
        }
    }
}
