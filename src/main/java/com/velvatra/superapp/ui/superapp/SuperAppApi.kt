/*
 * Serves the super-app file categories to a generic category host, and launches and drives their
 * preview screens. Category lists, icons, colours, order and titles come from SuperAppHelper and
 * CategoryResources. A category is opened in one of three ways: an explicit activity intent, an
 * ActivityCallbacks command, or an ActivityCallbacks result for picking. All three write the same
 * extras, with the directory depth taken from getSuperDirDepth. The host's fragment is a
 * PreviewCombineFragment built with ParentFragmentFactory, and most fragment callbacks are
 * forwarded to it only when the passed fragment has that type.
 */
package com.velvatra.superapp.ui.superapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.superappsource.helper.CategoryResources
import com.velvatra.superappsource.helper.SuperAppConditions
import com.velvatra.superappsource.helper.SuperAppHelper
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider

/**
 * A stateless singleton. When a forwarding method gets a fragment of another type, it returns
 * false or null, or does nothing.
 */
internal object SuperAppApi : FileCategoryProvider {

    /**
     * getFragment installs this factory through setCreator, so the combined fragment's views are
     * SuperAppParentFragment instances, the only type getCurrentPaths reads paths from. Each
     * create call builds a new one.
     */
    internal class ParentFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return SuperAppParentFragment()
        }
    }

    override fun getCategoryList(context: Context): List<CategoryItem> {
        return SuperAppHelper.getCategoryItems(context)
    }

    /**
     * With a null activity nothing is launched; run makes the activity the receiver, so
     * packageName and startActivity below refer to it.
     */
    override fun onItemClick(activity: Activity?, data: CategoryItem) {
        activity?.run {
            val superDirDepth = SuperAppApi.getSuperDirDepth(data)
            // Keep these keys in step with the bundle keys in startSuperAppFragment and
            // startPickerSuperAppFragment, because all three launch paths write the same set.
            // TITLE_RES_ID carries data.count, where source-app entries keep their title's string
            // resource id.
            val intent = Intent()
            intent.putExtra("TITLE", data.name)
            intent.putExtra("TITLE_RES_ID", data.count)
            intent.putExtra("P_SUPER_PATH_LIST", data.filePaths)
            intent.putExtra("P_PACKAGE", data.packageName)
            intent.putExtra("SUPER_DIR_DEPTH", superDirDepth)
            intent.putExtra("file_path", data.path)
            intent.putExtra("DIDE_CATEGORY_TYPE", data.sideCategoryType)
            // The target is named by class string inside the caller's own package rather than by
            // class reference.
            intent.setClassName(packageName, "com.velvatra.superapp.ui.superapp.SuperAppActivity")
            startActivity(intent)
        }
    }

    /**
     * Packs the same extras as onItemClick into a Bundle and hands them, with sideCategoryType as
     * the command, to ActivityCallbacks instead of starting an activity.
     */
    override fun startSuperAppFragment(activity: Activity, data: CategoryItem) {
        val bundle = Bundle()
        val superDirDepth = getSuperDirDepth(data)
        bundle.putString("TITLE", data.name)
        bundle.putInt("TITLE_RES_ID", data.count)
        bundle.putStringArray("P_SUPER_PATH_LIST", data.filePaths)
        bundle.putString("P_PACKAGE", data.packageName)
        bundle.putInt("SUPER_DIR_DEPTH", superDirDepth)
        bundle.putString("file_path", data.path)
        bundle.putInt("DIDE_CATEGORY_TYPE", data.sideCategoryType)
        val injector = LazyResolver
        // If LazyResolver yields no ActivityCallbacks, the safe call skips dispatch and the method
        // returns without any effect or error.
        injector.injectFactory<ActivityCallbacks>()?.dispatchCommand(
            activity,
            data.sideCategoryType,
            bundle
        )
    }

    override fun backToTop(fragment: Fragment) {
        FileLogger.debugWithTag("SuperAppApi", "backToTop")

        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
    }

    /**
     * Same bundle as startSuperAppFragment, but delivered through onActivityResult for the picker
     * flow.
     */
    override fun startPickerSuperAppFragment(activity: Activity, data: CategoryItem) {
        val bundle = Bundle()
        val superDirDepth = getSuperDirDepth(data)
        bundle.putString("TITLE", data.name)
        bundle.putInt("TITLE_RES_ID", data.count)
        bundle.putStringArray("P_SUPER_PATH_LIST", data.filePaths)
        bundle.putString("P_PACKAGE", data.packageName)
        bundle.putInt("SUPER_DIR_DEPTH", superDirDepth)
        bundle.putString("file_path", data.path)
        bundle.putInt("DIDE_CATEGORY_TYPE", data.sideCategoryType)
        val injector = LazyResolver
        injector.injectFactory<ActivityCallbacks>()?.onActivityResult(
            activity,
            data.sideCategoryType,
            bundle
        )
    }

    /**
     * A new PreviewCombineFragment is built on every call; the activity argument is not consulted.
     */
    override fun getFragment(activity: Activity): Fragment {
        FileLogger.debugWithTag("SuperAppApi", "getFragment")
        val fragment = PreviewCombineFragment()
        fragment.setCreator(ParentFragmentFactory())
        return fragment
    }

    /**
     * type is used directly as an array position.
     */
    override fun getColorForType(type: Int): Int {
        return CategoryResources.categoryBackgrounds[type]
    }

    /**
     * categoryTypes is the same IntArray getCategoryIds returns, so here type is a position in the
     * id array, and a type outside its bounds throws.
     */
    override fun getIconResForType(type: Int): Int {
        return CategoryResources.categoryTypes[type]
    }

    override fun initCategories(application: Application) {
        SuperAppHelper.touchInstallCache(application)
    }

    /**
     * The unchecked cast means callers must pass CategoryItem elements; a wrong element type
     * surfaces only when the helper reads an element.
     */
    override fun addItemIfValid(packageName: String?, context: Context?, items: List<*>): Boolean {
        return SuperAppHelper.isNotQqOrWeChatFile(packageName, context, items as List<CategoryItem>)
    }

    override fun getSuperAppItems(): ArrayList<CategoryItem> {
        // A null list from the helper becomes a fresh empty list, so callers never receive null.
        return SuperAppHelper.getMainSuperInitList() ?: ArrayList()
    }

    override fun getOrderForType(type: Int): Int {
        return CategoryResources.categoryIcons[type]
    }

    override fun getTitleResForType(type: Int): Int {
        return CategoryResources.getCategoryResource(type)
    }

    override fun getCategoryIds(): IntArray {
        return CategoryResources.categoryTypes
    }

    override fun hasStoragePermission(context: Context): Boolean {
        return SuperAppConditions.isOworkConditionMet(context)
    }

    override fun permissionSuccess(fragment: Fragment) {

    }

    /**
     * requestCode and a possibly null data list are forwarded unchanged.
     */
    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, data: List<String>?) {
        FileLogger.debugWithTag("SuperAppApi", "fromSelectPathResult")
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(requestCode, data)
        }
    }

    override fun getPermissions(activity: Activity): Array<String>? {
        // The returned array is the activity's super path list; any other activity yields null.
        if (activity is SuperAppActivity) {
            return activity.getSuperPathList()
        }
        return null
    }

    /**
     * false signals the switch was not handled here.
     */
    override fun onSideNavigationClicked(fragment: Fragment, isDirectionRight: Boolean): Boolean {
        if (fragment is PreviewCombineFragment) {
            return fragment.switchSideNavigation(isDirectionRight)
        }
        return false
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag("SuperAppApi", "onMenuItemSelected")
        if (fragment is PreviewCombineFragment) {
            return fragment.onMenuItemSelected(item)
        }
        return false
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun setCurrentFilePath(fragment: Fragment, currentFilePath: String?) {

    }

    /**
     * For a PreviewCombineFragment this pauses preview loading.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.pausePreviewLoad()
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag(
            "SuperAppApi",
            "onNavigationItemSelected"
        )
        if (fragment is PreviewCombineFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.debugWithTag("SuperAppApi", "onResumeLoadData")
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    /**
     * Returns the combined fragment's answer, or false when the fragment is of another type.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.debugWithTag("SuperAppApi", "pressBack")
        if (fragment is PreviewCombineFragment) {
            return fragment.pressBack()
        }
        return false
    }

    override fun setIsHalfScreen(
        fragment: Fragment,
        oldNavMode: Int,
        isHalfScreenMode: Boolean
    ) {
        // isHalfScreenMode is passed on as the select-mode flag.
        if (fragment is PreviewCombineFragment) {
            fragment.setSelectMode(isHalfScreenMode)
        }
    }

    override fun filterAndCollect(
        context: Context,
        type: Int,
        currentPath: String?,
        packageName: String?,
        collectedFileCategory: SparseArray<*>?,
        list: List<*>?
    ): Boolean {
        // The category list is cast to CategoryItem elements, and the SparseArray is passed
        // through untyped for the helper to fill or read.
        return SuperAppHelper.matchCategoryFilter(
            context,
            type,
            currentPath,
            packageName,
            collectedFileCategory,
            list as List<CategoryItem>?
        )
    }

    override fun isFileIgnored(path: String?, context: Context?, categoryItems: List<*>?): Boolean {
        @Suppress("UNCHECKED_CAST")
        return SuperAppHelper.isNotQqOrWeChatFile(path, context, (categoryItems as List<CategoryItem>?) ?: ArrayList())
    }

    /**
     * Returns whatever list collectBlacklistTypes builds for the context.
     */
    override fun getRecentItems(context: Context): ArrayList<String> {
        return SuperAppHelper.collectBlacklistTypes(context)
    }

    override fun getCurrentPaths(fragment: FilePreviewView?): Array<String>? {
        // A null view or any other view type gives null.
        return if (fragment is SuperAppParentFragment) {
            fragment.getSuperPathList()
        } else {
            null
        }
    }

    // Items of type 64 are opened two directory levels deep, all others at the top level.
    override fun getSuperDirDepth(data: CategoryItem): Int {
        // The result, 2 for type 64 and 0 for any other, is what all three launch paths store
        // under SUPER_DIR_DEPTH.
        return if (data.type == 64) 2 else 0
    }

    override fun getPickerFragment(activity: Activity?): Fragment {
        FileLogger.debugWithTag("SuperAppApi", "getFragment")
        // Each call returns a new SuperAppPickerFragment, used directly rather than wrapped in a
        // PreviewCombineFragment as getFragment does.
        return SuperAppPickerFragment()
    }
}
