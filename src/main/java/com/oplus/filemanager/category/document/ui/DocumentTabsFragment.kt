/*
 * Creates the tabbed document screen used in picker mode. initData builds the tab titles first,
 * then creates one child fragment per title, then sets up the pager, toolbar and view model and
 * starts the observers. initFragment either reuses the child fragment already at a position or
 * builds a PickerDocumentFragment whose arguments copy the parent's query settings (uri, sql, sort
 * order, formats, mime types). DocumentFragment instances are then tied to the toolbar and to this
 * listener, and recorded in getFragmentList.
 */
package com.oplus.filemanager.category.document.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.menu.MenuItemSelectListener
import com.oplus.filemanager.category.document.DocumentMenus
import java.util.concurrent.TimeUnit

class DocumentTabsFragment : DocParentFragment(), MenuItemSelectListener {

    companion object {
    }

    override fun initFragment(
        position: Int,
        fragments: List<Fragment>
    ): Fragment {
        // Reuses the child fragment at this index if the fragment manager already holds one;
        // getOrNull gives null past the end, so a new fragment is built.
        var fragment = if (fragments.isEmpty()) null else fragments.getOrNull(position)
        if (fragment == null) {
            val f = PickerDocumentFragment()
            val args = Bundle()
            args.putInt("TAB_POSITION", position)
            // Requires position < tabTitles.size; initData keeps this by looping over the tab
            // title indices.
            args.putString("P_Extension", tabTitles[position])
            args.putString("URI", "${getUri()}")
            args.putString("SQL", getSql())
            args.putInt("TEMP_SORT_TYPE", getSortOrder())
            args.putStringArrayList("document_format_array", getDocumentFormats())
            args.putBoolean("lastOpenTime", isLastOpenTimeOrder())
            args.putStringArray(
                "file mine type multiple", arguments?.getStringArray(
                    "file mine type multiple"
                )
            )
            // Only the first tab carries the "loaddata" flag, so the other tabs are built without
            // it.
            if (
                position == 0
            ) {
                args.putBoolean(
                    "loaddata",
                    getNeedLoadData()
                )
            }
            f.arguments = args
            fragment = f
        }

        // Only DocumentFragment instances get the toolbar title and tab listener and join
        // getFragmentList; each call appends again, so calling twice for one position records it
        // twice.
        if (fragment is DocumentFragment) {
            (fragment as DocumentFragment?)!!.setToolbarTitle(toolbar, getTitle()?:"")
            (fragment as DocumentFragment?)!!.setTabListener(this)
            getFragmentList().add(fragment)
        }
        return fragment
    }

    override fun shouldAttachPcConnect(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the enter transition for up to 500 ms.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)
    }

    override val menuRes: Int
        get() = DocumentMenus.picker_category_doc_menu

    override fun initData(savedInstanceState: Bundle?) {
        buildTabTitles()
        val fragments: MutableList<Fragment> = childFragmentManager.fragments
        // Must follow buildTabTitles: both the loop bound and initFragment's title lookup read
        // tabTitles.
        for (i in 0 until tabTitles.size) {
            initFragment(i, fragments)
        }
        setupViewPager()
        setupToolbar()
        // The view model is scoped to this fragment, so its tabs share one instance through it.
        setViewModel(ViewModelProvider(this).get(
            ScanModeController::class.java
        ) as ScanModeController?)
        getDocViewModel()?.pickerMode = true
        observeCategoryCount()
        observeSideNavigation()
        // With no operate, or with its menu disabled, the top padding is removed and the other
        // three sides are kept.
        if (operate == null || operate?.isMenuEnabled != true) {
            val layout = getCoordinatorLayout()
            layout?.setPadding(
                layout.paddingLeft, 0,
                layout.paddingRight, layout.paddingBottom
            )
        }
    }
}
