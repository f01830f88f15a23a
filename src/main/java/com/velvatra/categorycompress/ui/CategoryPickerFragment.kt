/*
 * Picker version of the compress parent screen. It creates or reuses one child fragment per tab
 * key, then sets up the pager and toolbar. It shares a fragment-scoped ComponentListener switched
 * into picker mode, so the scan mode is read and stored under the picker key.
 */
package com.velvatra.categorycompress.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.menu.MenuItemSelectListener
import com.velvatra.categorycompress.R

class CategoryPickerFragment : CompressParentFragment(), MenuItemSelectListener {

    override fun initData(savedInstanceState: Bundle?) {
        // Each child is added to getFragmentsList by createFragment before setupViewPager runs.
        val fragments = childFragmentManager.fragments
        val size = tabKeys.size
        for (i in 0 until size) {
            createFragment(i, fragments)
        }
        setupViewPager()
        refreshToolbarState()
        viewModel = ViewModelProvider(this)[ComponentListener::class.java]
        // This must be set before observeScanMode, because scanModeLiveData picks its config key
        // lazily from isPicker on first access.
        viewModel?.isPicker = true
        observeScanMode()
        observeSideNavigation()
        // When the menu is off or there is no controller, the top padding is set to 0 and the
        // other sides are kept.
        if (fileOperateController?.isMenuEnabled() != true) {
            val mMenuVisible = coordinatorLayout
            mMenuVisible?.setPadding(mMenuVisible.paddingLeft, 0, mMenuVisible.paddingRight, mMenuVisible.paddingBottom)
        }
    }

    override val menuResId: Int
        get() = R.menu.picker_category_compress_menu

    override fun createFragment(index: Int, loadedFragments: List<Fragment>) {
        // A restored fragment is reused when its TAB_POSITION matches this tab. It keeps its old
        // arguments.
        var fragment: Fragment? = loadedFragments.firstOrNull {
            it is CategoryCompressFragment && it.arguments?.getString("TAB_POSITION") == tabKeys[index]
        }
        if (fragment == null) {
            fragment = PickerCategoryCompressFragment()
            val compressArgs = Bundle()
            compressArgs.putString("TAB_POSITION", tabKeys[index])
            // Only the first tab receives the loaddata flag.
            if (index == 0) {
                compressArgs.putBoolean("loaddata", loadData)
            }
            compressArgs.putInt("TEMP_SORT_TYPE", tempSortType)
            compressArgs.putInt("TEMP_SORT_DESC", tempSortDesc)
            // The mime type array is forwarded from this fragment's own arguments, or null if it
            // has none.
            compressArgs.putStringArray(
                "file mine type multiple",
                arguments?.getStringArray("file mine type multiple"),
            )
            fragment.arguments = compressArgs
        }
        // Only CategoryCompressFragment instances, whether found or new, get the toolbar and
        // listener and are added to the list.
        if (fragment is CategoryCompressFragment) {
            fragment.updateToolbar(toolbar)
            fragment.setTabListener(this)
            getFragmentsList().add(fragment)
        }
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }
}
