/*
 * Sets up the picker variant of the super-app screen: one child list per category id inside a view
 * pager, all sharing a ScanModeViewModel with pickerMode switched on. initData builds or reuses
 * the children first, then wires the pager, toolbar, sort and side-navigation observers, and only
 * after that may trigger the first load. initFragment passes each new child its tab id, paths,
 * sort overrides and mime types as arguments and binds it back to this parent.
 */
package com.velvatra.superapp.ui.superapp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.velvatra.superapp.R
import app.menu.MenuItemSelectListener
import java.util.concurrent.TimeUnit

class SuperAppPickerFragment : SuperAppParentFragment(), MenuItemSelectListener {

    override fun initData(bundle: Bundle?) {
        val currentFragments = childFragmentManager.fragments
        for (i in getCategoryIds().indices) {
            initFragment(i, currentFragments)
        }
        setupViewPager()
        refreshToolbar2()
        // The view model is created once, owned by baseActivity when present so it can be shared,
        // else by this fragment.
        if (getFragmentViewModel() == null) {
            setViewModel(
                ViewModelProvider(baseActivity ?: this)[ScanModeViewModel::class.java]
            )
            getFragmentViewModel()?.pickerMode = true
        }
        observeSortType()
        observeSideNavigation()
        if (this.isLoadDataOnResume() && getFragmentViewModel() != null) {
            onResumeLoadData()
        }
        val menuEnabled = getMenuListener()?.isMenuEnabled()
        // A null result, as with no menu listener, counts as a disabled menu and zeroes the
        // container's top padding.
        if (menuEnabled == null || menuEnabled == false) {
            val container = getViewGroup()
            container?.setPadding(container.paddingLeft, 0, container.paddingRight, container.paddingBottom)
        }

    }

    override fun initFragment(i: Int, fragments: List<Fragment>): Fragment {
        // After recreation the existing child whose TAB_POSITION matches this tab is reused.
        var fragment: Fragment? = fragments.firstOrNull {
            it is SuperListFragment && it.arguments?.getInt("TAB_POSITION") == getCategoryIds()[i]
        }
        if (fragment == null) {
            fragment = PickerSuperListFragment()
            val extras = Bundle()
            extras.putInt(
                "TAB_POSITION", getCategoryIds()[i]
            )
            extras.putString(
                "P_PACKAGE",
                getPackageName()
            )
            extras.putStringArray(
                "super_list_path", getSuperPaths()
            )
            extras.putInt(
                "TITLE_RES_ID", getTitleResId()
            )
            extras.putInt(
                "SUPER_DIR_DEPTH", getSuperDirDepth()
            )
            extras.putInt("TEMP_SORT_TYPE", getTempSortType())
            extras.putInt("TEMP_SORT_DESC", getTempSortDesc())
            extras.putString("file_path", getCurrentFilePath())
            extras.putInt("DIDE_CATEGORY_TYPE", getDideCategoryType())
            extras.putStringArray("file mine type multiple", getArguments()?.getStringArray("file mine type multiple"))

            // Only the first tab keeps load-on-resume: at i = 1 the shared flag turns false and
            // stays false for every later tab.
            if (isLoadDataOnResume()) {
                setLoadDataOnResume(i == 0)
            }
            extras.putBoolean(
                "loaddata", isLoadDataOnResume()
            )
            fragment.arguments = extras
        }
        // Reused and new children alike get the toolbar, a non-null title and a parent link, then
        // join the parent's list.
        if (fragment is SuperListFragment) {
            fragment.setToolbarAndTitle(
                getCurrentToolbar(), getTitle() ?: ""
            )
            fragment.bindParentFragment(this)
            super.getFragmentList().add(fragment)
        }
        return fragment
    }


    override fun getMenuResId(): Int {
        return R.menu.picker_super_app_menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until started or for at most 500 ms.
        postponeEnterTransition(500L, TimeUnit.MILLISECONDS)
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

}
