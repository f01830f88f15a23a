package com.oplus.filemanager.picker

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import com.oplus.filemanager.R
import com.oplus.filemanager.picker.category.PickerCategoryFragment
import com.oplus.filemanager.picker.recent.PickerRecentFragment

/**
 * The picker's home page: two tabs, the file categories with the phone storage (shown first)
 * and the recent files.
 */
class PickerMainFragment : BaseVMFragment<BaseViewModel?>(), BackPressHandler {
    private var categoryFragment: PickerCategoryFragment? = null
    private var recentFragment: PickerRecentFragment? = null

    companion object {
        private const val TAG_CATEGORY = "TAG_PICKER_CATEGORY"
        private const val TAG_RECENT = "TAG_PICKER_RECENT"
    }

    override fun getLayoutResId(): Int = R.layout.picker_main_fragment

    override fun getTagId(): Int = 3001

    override fun initView(view: View) {
        view.findViewById<View>(R.id.picker_tab_category)?.setOnClickListener { showCategory() }
        view.findViewById<View>(R.id.picker_tab_recent)?.setOnClickListener { showRecent() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        categoryFragment = childFragmentManager.findFragmentByTag(TAG_CATEGORY) as? PickerCategoryFragment
        recentFragment = childFragmentManager.findFragmentByTag(TAG_RECENT) as? PickerRecentFragment
        if (categoryFragment == null) {
            showCategory()
        }
    }

    override fun startObserve() {
    }

    private fun showCategory() {
        val fragment = categoryFragment ?: PickerCategoryFragment().also {
            it.arguments = arguments
            categoryFragment = it
        }
        showChild(fragment, TAG_CATEGORY, recentFragment)
    }

    private fun showRecent() {
        val fragment = recentFragment ?: PickerRecentFragment().also {
            it.arguments = arguments
            recentFragment = it
        }
        showChild(fragment, TAG_RECENT, categoryFragment)
    }

    private fun showChild(fragment: Fragment, tag: String, other: Fragment?) {
        childFragmentManager.beginTransaction().also {
            other?.let { hidden -> it.hide(hidden) }
            if (fragment.isAdded) it.show(fragment) else it.add(R.id.picker_main_container, fragment, tag)
            it.commit()
        }
    }

    private fun currentChild(): BaseVMFragment<*>? =
        if (recentFragment?.isVisible == true) recentFragment else categoryFragment

    override fun onResumeLoadData() {
        currentChild()?.onResumeLoadData()
    }

    fun refreshMenuState() {
        activity?.invalidateOptionsMenu()
    }

    fun refreshDataWithMount() {
        categoryFragment?.onResumeLoadData()
    }

    /** A USB drive is being checked: the storage entries are loaded again once it is mounted. */
    fun setOTGStateChecking() {
        categoryFragment?.pickerViewModel?.updateOTGState()
    }

    fun fastSmoothScrollToTop() {
        (currentChild() as? BackPressHandler2)?.getRecyclerView()?.smoothScrollToPosition(0)
    }

    override fun pressBack(): Boolean = (currentChild() as? BackPressHandler)?.pressBack() == true
}
