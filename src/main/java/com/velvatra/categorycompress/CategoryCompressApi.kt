/*
 * Routes host calls about a category compression screen to Android components. Each launch method
 * attaches TITLE and CATEGORY_TYPE 32. The two fragment launchers pass a Bundle to an
 * ActivityCallbacks looked up through Koin, while startCompressActivity starts
 * CategoryCompressActivity directly. getFragment builds a PreviewCombineFragment whose creator is
 * CompressFragmentFactory. Most other methods act only when given a PreviewCombineFragment, and
 * otherwise do nothing or return false.
 */
package com.velvatra.categorycompress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import api.ExportedApi
import app.activity.ActivityCallbacks
import com.velvatra.categorycompress.ui.CategoryCompressActivity
import com.velvatra.categorycompress.ui.CategoryPickerFragment
import com.velvatra.categorycompress.ui.CompressParentFragment
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import compress.ICategoryCompressApi
import org.koin.core.component.inject

object CategoryCompressApi : ICategoryCompressApi {

    /**
     * Sends request 32 with the bundle through dispatchCommand. If the Koin lookup throws, starter
     * is null, nothing is dispatched and only the error is logged.
     */
    override fun startCompressFragment(activity: Activity, title: String?) {
        FileLogger.debugWithTag("CategoryDocumentApi", "startCategoryCompressFragment")
        val bundle = Bundle()
        bundle.putString("TITLE", title)
        bundle.putInt("CATEGORY_TYPE", 32)
        // The starter is resolved through Koin; a failed lookup is only logged
        val starter = runCatching {
            LazyResolver.inject<ActivityCallbacks>().value
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:" + it.message)
        }.getOrNull()
        starter?.dispatchCommand(activity, 32, bundle)
    }

    /**
     * Builds the same bundle as startCompressFragment but delivers it through onActivityResult
     * instead of dispatchCommand. A failed lookup likewise delivers nothing.
     */
    override fun startPickerCategoryCompressFragment(activity: Activity, title: String?) {
        FileLogger.debugWithTag("CategoryDocumentApi", "startCategoryCompressFragment")
        val bundle = Bundle()
        bundle.putString("TITLE", title)
        bundle.putInt("CATEGORY_TYPE", 32)
        // The starter is resolved through Koin; a failed lookup is only logged
        val starter = runCatching {
            LazyResolver.inject<ActivityCallbacks>().value
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:" + it.message)
        }.getOrNull()
        starter?.onActivityResult(activity, 32, bundle)
    }

    @ExportedApi("startCategoryCompressActivity")
    override fun startCompressActivity(activity: Activity, title: String?) {
        val intent = Intent(activity, CategoryCompressActivity::class.java)
        intent.putExtra("TITLE", title)
        intent.putExtra("CATEGORY_TYPE", 32)
        activity.startActivity(intent)
    }

    /**
     * Each call returns a new PreviewCombineFragment. The factory is set before the fragment is
     * returned, so the fragment's creator yields CompressParentFragment views.
     */
    override fun getFragment(activity: Activity): Fragment {
        FileLogger.debugWithTag("CategoryDocumentApi", "getFragment")
            val f = PreviewCombineFragment()
            f.setCreator(CompressFragmentFactory())
            return f
    }

    override fun getPickerFragment(activity: Activity): Fragment {
        return CategoryPickerFragment()
    }

    /**
     * Only a PreviewCombineFragment has its resources released; any other fragment is ignored.
     */
    override fun backToTop(fragment: Fragment) {
        FileLogger.debugWithTag("CategoryDocumentApi", "backToTop")
        if(fragment is PreviewCombineFragment){
            fragment.releaseResources()
        }

    }

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        FileLogger.debugWithTag("CategoryDocumentApi", "setCurrentFilePath")
    }

    override fun permissionSuccess(fragment: Fragment) {
        FileLogger.debugWithTag("CategoryDocumentApi", "permissionSuccess")
    }

    /**
     * Returns the fragment's own result for a PreviewCombineFragment, and false for any other
     * fragment type.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.debugWithTag("CategoryDocumentApi", "pressBack")
        if(fragment is PreviewCombineFragment){
            return fragment.pressBack()
        }
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.debugWithTag("CategoryDocumentApi", "onResumeLoadData")
        if(fragment is PreviewCombineFragment){
            fragment.onResumeLoadData()
        }
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        if(fragment is PreviewCombineFragment){
            fragment.onCreateOptionsMenu(menu,inflater)
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment,item: MenuItem): Boolean {
        FileLogger.debugWithTag("CategoryDocumentApi", "onNavigationItemSelected")
        if(fragment is PreviewCombineFragment){
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    override fun onMenuItemSelected(fragment: Fragment,item: MenuItem): Boolean {
        FileLogger.debugWithTag("CategoryDocumentApi", "onMenuItemSelected")
        if(fragment is PreviewCombineFragment){
            return fragment.onMenuItemSelected(item)
        }
        return false
    }

    /**
     * Forwards requestCode and the possibly null path list unchanged to handleSelectPathResult.
     */
    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode:Int,
        paths:List<String>?
    ) {
        FileLogger.debugWithTag("CategoryDocumentApi", "fromSelectPathResult")
        if(fragment is PreviewCombineFragment){
            fragment.handleSelectPathResult(requestCode,paths)
        }
    }

    /**
     * Leaving selection mode is handled by pausing the preview load; no selection state is changed
     * here.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        if(fragment is PreviewCombineFragment){
            fragment.pausePreviewLoad()
        }
    }

    /**
     * Factory handed to PreviewCombineFragment in getFragment. Every create call returns a new
     * CompressParentFragment.
     */
    class CompressFragmentFactory :FilePreviewViewFactory{
        override fun create(): FilePreviewView {
            return CompressParentFragment()
        }
    }

    /**
     * Passes clickVisible to switchSideNavigation and returns its result, or false for other
     * fragment types.
     */
    override fun onSideNavigationClicked(fragment: Fragment,clickVisible:Boolean): Boolean {
        if(fragment is PreviewCombineFragment){
            return fragment.switchSideNavigation(clickVisible)
        }
        return false
    }

    /**
     * Only isHalfScreen reaches the fragment, as the argument to setSelectMode; currentListSize is
     * not passed on.
     */
    override fun setIsHalfScreen(fragment: Fragment, currentListSize:Int, isHalfScreen:Boolean) {
        if(fragment is PreviewCombineFragment){
            fragment.setSelectMode(isHalfScreen)
        }
    }

}
