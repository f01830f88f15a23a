/*
 * Routes callbacks from other parts of the file manager to the main screen, the label file list
 * and the picker. Most methods check the concrete type of the Activity, Fragment or ViewModel they
 * receive and forward to that class. When the type doesn't match they return null, false, -1 or 0,
 * or do nothing; a few instead ask an injected launcher or provider. The label-mapping methods
 * keep the live and recycle label tables in step as files are deleted, recycled, restored, renamed
 * or copied, then pass the same paths to the shortcut-folder API if one is injected. The names on
 * the ExportedApi annotations differ from the overridden method names, so callers may know a
 * method by either name.
 */
package com.oplus.filemanager

import android.app.Activity
import android.content.Context
import category.ICategoryDataApi
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.superappsource.helper.CategoryResources
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.activity.ActivityCallbacks
import app.activity.ListCallback
import app.base.BaseFileBean
import file.browser.FileBrowserLauncher
import filemanager.category.FileCategoryProvider
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.filelabel.list.LabelFileListActivity
import com.oplus.filemanager.filelabel.list.LabelFileListFragment
import com.oplus.filemanager.main.ui.ExportMainActivity
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.main.ui.category.MainCategoryViewModel
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.parentchild.ui.MainLabelCombinationFragment
import com.oplus.filemanager.picker.PickerActivity
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.oplus.filemanager.provider.FileLabelMappingRecycleDbHelper
import com.oplus.filemanager.recent.task.BaseMediaDBTask
import com.oplus.filemanager.recent.task.LoadMediaDBTaskQ
import com.oplus.filemanager.recent.task.LoadMediaDBTaskR
import com.oplus.filemanager.recent.ui.MainRecentFragment
import com.oplus.filemanager.recent.ui.MainRecentViewModel
import com.oplus.filemanager.recent.utils.RecentDataCache
import data.RecycleFileWrapper
import app.db.entity.FileLabelMappingEntity
import app.db.entity.FileLabelMappingRecycleEntity
import shortcutapi.ShortcutFolderApi
import app.animation.CategoryHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import api.ExportedApi

/**
 * Shared callbacks for main activity.
 */
object MainApi : ActivityCallbacks, ICategoryDataApi {

    /**
     * Resolved through the injector once, on first access. Lazy keeps whatever came back,
     * including null, so a missing implementation is not looked up again, and every caller uses a
     * safe call.
     */
    private val shortcutFolderApi = lazy { Injector.injectFactory<ShortcutFolderApi>() }

    fun getShortcutFolderApi(): ShortcutFolderApi? = shortcutFolderApi.value

    /**
     * The count and size the home cards last recorded (CategoryHelper.saveLastCategoryStats) for
     * the entry at [categoryType] of the key tables, e.g. 14 for the installed apps.
     */
    override fun getCategoryCountAndSize(categoryType: Int, context: Context): LongArray? {
        // An index outside the count-key table, such as -1, gives null instead of throwing.
        // sizeKeys is read at the same index, so it must have at least as many entries as
        // countKeys.
        if (categoryType !in CategoryResources.countKeys.indices) return null
        // Element 0 is the count and element 1 the size, both read from the "record" preferences
        // with a default of 0. A category never recorded therefore yields [0, 0], not null.
        return longArrayOf(
            PreferenceUtils.getLong("record", CategoryResources.countKeys[categoryType], 0L),
            PreferenceUtils.getLong("record", CategoryResources.sizeKeys[categoryType], 0L)
        )
    }

    /**
     * Only the recent and label-list fragments react; any other fragment is ignored.
     */
    override fun backToTop(fragment: Fragment) {
        Logger2.debugWithTag("MainApi", "backToTop")
        if (fragment is MainRecentFragment) {
            fragment.resetRecyclerScroll()
        }
        if (fragment is LabelFileListFragment) {
            fragment.backToTop()
        }
    }

    /**
     * Exported as isMainCategoryFragment. A null argument is not an instance, so it gives false.
     */
    @ExportedApi("isMainCategoryFragment")
    override fun canHandle(cleaned: Any?): Boolean {
        return cleaned is MainCategoryFragment
    }

    /**
     * Exported as startFragment. The order of checks matters: an app-category type with
     * "fromDetail" true always goes to the combine fragment first. Otherwise, if a category tab is
     * pending, the bundle goes there too. If not, setCurrentChildFragment decides the result. For
     * example, an app-category type with a null bundle skips the first branch and depends on the
     * pending-tab check.
     */
    @ExportedApi("startFragment")
    override fun dispatchCommand(activity: Activity, type: Int, bundle: Bundle?): Boolean {
        if (activity is MainActivity) {
            val isStorageCategoryType = CategoryHelper.isAppCategory(type)
            // A null bundle or an absent "fromDetail" key counts as false, so the request falls
            // through to the checks below.
            if (isStorageCategoryType && bundle != null && bundle.getBoolean("fromDetail", false)) {
                activity.sendBundleToCombineFragment(type, bundle)
                return true
            }
            val isMainCategory = activity.hasCategoryPendingTab()
            Logger2.debugWithTag("MainApi", "startFragment current is MainCategory:" +
                    "$isMainCategory bundle:$bundle type $type")
            if (isMainCategory) {
                // An empty Bundle replaces null, so the combine fragment always receives a bundle
                // on this path.
                activity.sendBundleToCombineFragment(type, bundle ?: Bundle())
                return true
            } else {
                // Whether the child fragment could be switched becomes this method's result.
                return activity.setCurrentChildFragment(type, bundle)
            }
        } else {
            // Any other activity is logged and the method falls through to false.
            Logger2.warnWithTag("MainApi", "startFragment activity not MainActivity do nothing")
        }
        return false
    }

    override fun exitSelectionMode(fragment: Fragment) {
    }

    override fun fromSelectPathResult(
        fragment: Fragment,
        request: Int,
        paths: List<String?>?
    ) {
        Logger2.debugWithTag("MainApi", "fromSelectPathResult")
        if (fragment is MainRecentFragment) {
            // Only the first path is used. A null or empty list passes null on to the fragment.
            fragment.handleFileAction(request, paths?.getOrNull(0))
        }
    }

    /**
     * The meaning of the Long depends on the activity: MainActivity's category last-modified
     * value, or the label id of a label list. Other activities give null.
     */
    override fun getActivityTaskId(activity: Activity): Long? {
        return when (activity) {
            is MainActivity -> {
                activity.getCategoryLastModified()
            }

            is LabelFileListActivity -> {
                activity.getFragmentLabelId()
            }

            else -> null
        }
    }

    /**
     * Exported as getMainTab: the main activity's current position, or -1 as the no-tab marker.
     */
    @ExportedApi("getMainTab")
    override fun getDragFlags(activity: Activity): Int {
        if (activity is MainActivity) {
            return activity.getCurrentPosition()
        }
        return -1
    }

    /** The router sends the label pages (1011, 1012) here: the label tab's page. */
    override fun getFragment(activity: Activity): Fragment? {
        // A new fragment is built on every call, and the activity argument is not consulted.
        return MainLabelCombinationFragment()
    }

    override fun getFragment2(activity: Activity): Fragment? {
        if (activity is MainActivity) {
            // Only MainActivity supplies a preview fragment; every other activity gets null.
            return activity.getPreviewFragment()
        }
        return null
    }

    override fun getLabel(activity: Activity, position: Int): String? {
        return when (activity) {
            is MainActivity -> {
                activity.getCategoryName(position)
            }

            else -> null
        }
    }

    override fun getSubtitle(activity: Activity): String? {
        if (activity is MainActivity) {
            // Outside MainActivity the value comes from the injected browser launcher instead. It
            // is null when no launcher is injected.
            return activity.getSdCardPath()
        }
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        return fileBrowserLauncher?.getStoragePath(activity)
    }

    override fun getPath(activity: Activity): String? {
        if (activity is MainActivity) {
            return activity.getCategoryFileDisplayName()
        }
        // Injected on every call here rather than through the lazy field above, but both resolve
        // the same factory type.
        val shortcutFolderApi = Injector.injectFactory<ShortcutFolderApi>()
        return shortcutFolderApi?.getCurrentPath(activity)
    }

    override fun getPermissions(activity: Activity, position: Int): Array<String>? {
        if (activity is MainActivity) {
            // Non-main activities get null rather than an empty array.
            return activity.getFileTypePaths(position)
        }
        return null
    }

    override fun getPickerFragment(activity: Activity?): Fragment? {
        return null
    }

    override fun getResultCode(activity: Activity, ext: Boolean): Int {
        if (activity is MainActivity) {
            // 0 is returned when the activity is not the main one.
            return activity.getResultCode(ext)
        }
        return 0
    }

    @ExportedApi("getNavigationView")
    override fun getRootView(activity: Activity): View? {
        // Exported as getNavigationView.
        return if (activity is MainActivity) activity.getNavigationToolForChild() else null
    }

    override fun getName(activity: Activity): String? {
        if (activity is MainActivity) {
            return activity.getCurrentPath()
        }
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        // Same storage-path fallback as getSubtitle and getTitle, so for non-main activities all
        // three return the same value.
        return fileBrowserLauncher?.getStoragePath(activity)
    }

    override fun getTags(activity: Activity): Array<String>? {
        if (activity is MainActivity) {
            return activity.getCategoryPaths()
        }
        val fileCategoryProvider = Injector.injectFactory<FileCategoryProvider>()
        // For other activities the array comes from the injected category provider, or is null
        // without one.
        return fileCategoryProvider?.getPermissions(activity)
    }

    override fun getTaskId(activity: Activity, request: Int): Long? {
        return if (activity is MainActivity) activity.getCategoryItemId(request) else null
    }

    override fun getTitle(activity: Activity): String? {
        if (activity is MainActivity) {
            return activity.getOtgPath()
        }
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        return fileBrowserLauncher?.getStoragePath(activity)
    }

    override fun getWindowFlags(activity: Activity): Int {
        if (activity is MainActivity) {
            // The main activity's category type; -1 marks any other activity.
            return activity.categoryType
        }
        return -1
    }

    @ExportedApi("isMainActivity")
    override fun isActive(activity: Activity): Boolean {
        return activity is MainActivity
    }

    fun isActivityDragging(activity: Activity): Boolean {
        if (activity is MainActivity) {
            // The result is logged on both branches so drag decisions can be traced.
            val isDragging = activity.getIsDragging()
            Logger2.debugWithTag("MainApi", "isDragging : $isDragging")
            return isDragging
        }
        Logger2.debugWithTag("MainApi", "isDragging : false , $activity")
        return false
    }

    @ExportedApi("isLabelList")
    override fun isEnabled(activity: Activity?): Boolean {
        return activity is LabelFileListActivity
    }

    override fun isParentChildActivity(activity: Activity): Boolean {
        if (activity is MainActivity) {
            // True only when the main activity reports a window that is not large.
            return activity.isNotWindowLarge()
        }
        return false
    }

    override fun isRecentFragment(activity: Activity): Boolean {
        if (activity is MainActivity) {
            return activity.isSavedPositionRecent()
        }
        return false
    }

    override fun isStorageFragment(activity: Activity): Boolean {
        if (activity is MainActivity) {
            return activity.isCategoryFragmentOnTop()
        }
        return false
    }

    fun launchMainActivity(activity: Activity) {
        // The storage feature check picks the exported entry activity over MainActivity. setFlags
        // replaces any existing flags with NEW_TASK alone. Unlike startActivityWithIntent, a
        // launch failure here is not caught.
        val intent: Intent = if (StorageUtils.isFeatureAvailable()) {
            Intent(activity, ExportMainActivity::class.java)
        } else {
            Intent(activity, MainActivity::class.java)
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun onActivityResult(
        activity: Activity,
        request: Int,
        bundle: Bundle?
    ): Boolean {
        // Only the picker can start a fragment from a result. It receives the request code as the
        // fragment type and the bundle unchanged.
        return if (activity is PickerActivity) {
            activity.startFragment(activity, request, bundle)
        } else {
            Logger2.warnWithTag("MainApi", "startFragment activity not MainActivity do nothing")
            false
        }
    }

    /**
     * Menu inflation is handed to the first matching fragment type; other fragments add no items.
     */
    override fun onCreateOptionsMenu(
        fragment: Fragment,
        menu: Menu,
        inflater: MenuInflater
    ) {
        Logger2.debugWithTag("MainApi", "onCreateOptionsMenu")
        if (fragment is MainRecentFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
            return
        }
        if (fragment is LabelFileListFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
            return
        }
    }

    override fun onDestroyActivity(activity: Activity) {
        if (activity is MainActivity) {
            activity.refreshData()
        }
        if (activity is LabelFileListActivity) {
            activity.refreshFragment()
        }
    }

    override fun onDragEvent(activity: Activity, view: View?, event: DragEvent?): Boolean? {
        return if (activity is MainActivity) {
            activity.handleDragEvent(view, event, activity)
        } else {
            false
        }
    }

    override fun onMenuItemSelected(
        fragment: Fragment,
        item: MenuItem
    ): Boolean {
        // False tells the caller that none of these fragments consumed the item.
        Logger2.debugWithTag("MainApi", "onMenuItemSelected")
        if (fragment is MainRecentFragment) {
            return fragment.onMenuItemSelected(item)
        }
        if (fragment is LabelFileListFragment) {
            return fragment.onMenuItemSelected(item)
        }
        return false
    }

    override fun onNavigationItemSelected(
        fragment: Fragment,
        item: MenuItem
    ): Boolean {
        Logger2.debugWithTag("MainApi", "onNavigationItemSelected")
        if (fragment is MainRecentFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        if (fragment is LabelFileListFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger2.debugWithTag("MainApi", "onResumeLoadData")
        if (fragment is MainRecentFragment) {
            fragment.onResumeLoadData()
            return
        }
        if (fragment is LabelFileListFragment) {
            fragment.onResumeLoadData()
            return
        }
    }

    override fun onSideNavigationClicked(fragment: Fragment, id: Boolean):Boolean {
        return false
    }

    /**
     * Three fragment types can consume Back; for any other, false leaves the default back handling
     * to the caller.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        Logger2.debugWithTag("MainApi", "pressBack")
        if (fragment is MainRecentFragment) {
            return fragment.pressBack()
        }
        if (fragment is LabelFileListFragment) {
            return fragment.pressBack()
        }
        if (fragment is MainLabelCombinationFragment) {
            return fragment.pressBack()
        }
        return false
    }

    override fun permissionSuccess(fragment: Fragment) {

    }

    override fun prepareActivity(activity: Activity) {
        if (activity is MainActivity) {
            // Called once permission is in place, so the visible main fragment reloads with access
            // it may have lacked before.
            activity.refreshCurrentFragmentOnPermission()
        }
    }

    override fun registerCallback(recentFilesLoadLisenter: ListCallback) {
        // The task variant follows the API level: R from API 30 upward, Q below it.
        val loadMediaDBTask: BaseMediaDBTask = if (AndroidVersionChecks.isAtLeastApi30()) {
            LoadMediaDBTaskR()
        } else {
            LoadMediaDBTaskQ()
        }
        // The listener is attached before run inside the same coroutine, so it is set before
        // loading starts. The work runs on the IO dispatcher, and this method returns at once.
        MainScope().launch(Dispatchers.IO) {
            loadMediaDBTask.setLoadListener(recentFilesLoadLisenter)
            loadMediaDBTask.run()
        }
    }

    @ExportedApi("enterNextFragment")
    override fun restoreState(type: Int, activity: Activity, bundle: Bundle) {
        if (activity is MainActivity) {
            activity.sendBundleToCombineFragment(type, bundle)
        }
    }

    override fun handleResult(type: Int, activity: Activity, bundle: Bundle) {
        // Non-picker activities are ignored silently, without logging.
        if (activity is PickerActivity) {
            activity.startFragment(activity, type, bundle)
        }
    }

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {

    }

    override fun setIsHalfScreen(
        fragment: Fragment,
        order: Int,
        open: Boolean
    ) {
        // The order argument is not used; only the open flag reaches the recent fragment.
        if (fragment is MainRecentFragment) {
            fragment.setChildDisplay(open)
        }
    }

    @ExportedApi("findFileLabelIfHadInRecycleBin")
    override fun setItems(items: List<*>) {
        val list = items.filterIsInstance<RecycleFileWrapper>()
        // Entries without an original path are left out of the query.
        val labels = list.mapNotNull {
            it.originPath
        }.toMutableList()
        // A database error is logged and turns into null, so every entry is then marked as
        // unlabelled instead of the call failing.
        val result = try {
            FileLabelMappingRecycleDbHelper.queryFileIdsByPaths(labels)
        } catch (e: SQLiteException) {
            Logger2.errorWithTag("MainApi", "findFileLabelIfHad :$e")
            null
        }
        list.forEach { item ->
            val has = result?.contains(item.originPath) ?: false
            item.hasLabel = has
        }
    }

    @ExportedApi("findFileLabelIfHad")
    override fun updateList(items: List<*>) {
        val list = items.filterIsInstance<BaseFileBean>()
        val paths = list.mapNotNull {
            it.path
        }
        val result = try {
            FileLabelMappingDBHelper.getFilesHasLabel(paths)
        } catch (e: SQLiteException) {
            Logger2.errorWithTag("MainApi", "findFileLabelIfHad :$e")
            null
        }
        list.forEach { item ->
            val has = result?.contains(item.path) ?: false
            item.hasLabel = has
        }
    }

    @ExportedApi("operationRenameFile")
    override fun setLabelPair(oldPath: String, newPath: String) {
        FileLabelMappingDBHelper.updateMappingByPath(oldPath, newPath)
        getShortcutFolderApi()?.updateShortcutPath(oldPath, newPath)
    }

    @ExportedApi("operationRestoreFile")
    override fun setSelectedItems(items: ArrayList<*>) {
        // Non-String elements are dropped. The same filtered list is later passed to the shortcut
        // API, so both see identical paths.
        val filePathList = ArrayList(items.filterIsInstance<String>())
        filePathList.forEach { filePath ->
            val newInsertList = ArrayList<FileLabelMappingEntity>()
            // Looked up by the path under which the file was recycled, which addItems stores as
            // the last field of each recycle row.
            val entity = FileLabelMappingRecycleDbHelper.getFileLabelsByDeletePath(filePath)
            entity?.forEach { fileLabel ->
                val item = FileLabelMappingEntity(
                    0L,
                    fileLabel.labelId,
                    fileLabel.filePath,
                    fileLabel.localType,
                    fileLabel.mimeType,
                    fileLabel.duration,
                    fileLabel.timestamp
                )
                newInsertList.add(item)
            }
            // When no recycle rows exist, an empty list is still passed to the insert.
            FileLabelMappingDBHelper.insertFileLabelMappingEntities(newInsertList)
            entity?.let {
                FileLabelMappingRecycleDbHelper.deleteEntities(it)
            }
        }
        getShortcutFolderApi()?.restoreFiles(filePathList)
    }

    @ExportedApi("refreshRecentFileEntityCausedByDelete")
    override fun setStatus(path: String?) {
        RecentDataCache.getInstance().putEntry(path, 0, null)
    }

    @ExportedApi("setViewPagerScrollEnabled")
    override fun setVisible(activity: Activity, status: Boolean) {
        if (activity is MainActivity) {
            activity.setViewPagerScrollEnabled(status)
        }
    }

    @ExportedApi("isMainCategoryViewModel")
    override fun isObserving(viewModel: ViewModel?): Boolean {
        return viewModel is MainCategoryViewModel
    }

    /**
     * Exported as loadMainCategoryItem. The storage permission is read at call time, so the load
     * reflects access as it is right now.
     */
    @ExportedApi("loadMainCategoryItem")
    override fun observe(viewModel: ViewModel?) {
        (viewModel as? MainCategoryViewModel)?.loadMainCategoryItem(PermissionUtils.hasStoragePermissionNow())
    }

    @ExportedApi("isMainRecentViewModel")
    override fun shouldHandle(viewModel: ViewModel?): Boolean {
        return viewModel is MainRecentViewModel
    }

    override fun checkPermission(activity: Activity, id: Int, action: String?): Boolean {
        // True only means the current recent fragment was asked to check. The fragment's own
        // outcome is not returned, and without a recent fragment the result is false.
        if (activity is MainActivity) {
            val mainRecentFragment = activity.getCurrentRecentFragment() ?: return false
            mainRecentFragment.checkPermission(id, action)
            return true
        }
        return false
    }

    @ExportedApi("pullRefreshRecentData")
    override fun unobserve(viewModel: ViewModel?) {
        (viewModel as? MainRecentViewModel)?.reloadData()
    }

    /**
     * Overwrites the component of the caller's intent but keeps its action, extras and flags. The
     * target follows the same feature check as launchMainActivity.
     */
    override fun startActivityWithIntent(activity: Activity, intent: Intent) {
        val featureAvailable = StorageUtils.isFeatureAvailable()
        intent.setClass(
            activity,
            if (featureAvailable) ExportMainActivity::class.java else MainActivity::class.java
        )
        // A failure to start the activity is logged by message and not rethrown to the caller.
        runCatching {
            activity.startActivity(intent)
        }.onFailure {
            Logger2.errorWithTag("MainApi", "startMainActivity ${it.message}")
        }
    }

    @ExportedApi("operationDeleteFile")
    override fun removeItems(items: ArrayList<*>) {
        val filePathList = ArrayList(items.filterIsInstance<String>())
        filePathList.forEach { filePath ->
            FileLabelMappingDBHelper.removeMappingByPath(filePath)
            val entity = FileLabelMappingRecycleDbHelper.getFileLabelsByDeletePath(filePath)
            entity?.let {
                FileLabelMappingRecycleDbHelper.deleteEntities(it)
            }
        }
        getShortcutFolderApi()?.deleteFiles(filePathList)
    }

    @ExportedApi("operationRecycleFile")
    override fun addItems(items: ArrayList<*>) {
        val filePathList = ArrayList(items.filterIsInstance<String>())
        filePathList.forEach { filePath ->
            val result = arrayListOf<FileLabelMappingRecycleEntity>()
            // Removed mappings are moved into the recycle table under the deleted path
            val list = FileLabelMappingDBHelper.removeMappingByPath(filePath)
            list.forEach {
                result.add(
                    FileLabelMappingRecycleEntity(
                        0L,
                        it.labelId,
                        it.filePath,
                        it.localType,
                        it.mimeType,
                        it.duration,
                        it.timestamp,
                        filePath
                    )
                )
            }
            // Runs once per path, even when nothing was removed and the list is empty.
            FileLabelMappingRecycleDbHelper.insertEntities(result)
        }
        getShortcutFolderApi()?.recycleFiles(filePathList)
    }

    @ExportedApi("getMainCategoryViewModel")
    override fun asLifecycleOwner(cleaned: Any?): ViewModel? {
        return (cleaned as? MainCategoryFragment)?.getViewModel()
    }

    @ExportedApi("backPreviousFragment")
    override fun finishWithCode(code: Int, activity: Activity) {
        if (activity is MainActivity) {
            activity.setCategoryItemIndex(code)
        }
    }

    @ExportedApi("copyFileLabel")
    override fun sendEvent(sourcePath: String, destPath: String, status: Int, mimeType: String) {
        val labels = FileLabelMappingDBHelper.getFileLabelsByPath(sourcePath)
        val ids = arrayListOf<FileLabelMappingEntity>()

        labels?.forEach {
            val labelId = it.entityId
            // A temporary bean describing the source file lets the shared duration helper measure
            // it. The destination copy is assumed to have the same duration.
            val bean = BaseFileBean().apply {
                localType = status
                path = sourcePath
            }
            val duration = MediaDurationUtil.getDuration(bean)
            ids.add(
                FileLabelMappingEntity(
                    0L,
                    labelId,
                    destPath,
                    status,
                    mimeType,
                    duration,
                    System.currentTimeMillis()
                )
            )
        }
        // When the source has no labels, an empty list is still passed to the insert.
        FileLabelMappingDBHelper.insertFileLabelMappingEntities(ids)
    }

    /** A label's file list opened from another part: no side category behind it. */
    @ExportedApi("openLabelSubList")
    fun openLabelSubList(activity: Activity, labelId: Long, title: String, isFilter: Boolean, isFromSearch: Boolean) {
        // -1 is passed as the category type, so the list activity starts with no side category.
        startSubLabelListActivity(activity, labelId, title, isFilter, isFromSearch, -1)
    }

    override fun startSubLabelListActivity(
        activity: Activity,
        labelId: Long,
        title: String,
        isFilter: Boolean,
        isFromSearch: Boolean,
        categoryType: Int
    ) {
        // The extra keys are read by LabelFileListActivity and must match it exactly. ACTION_VIEW
        // is set on the explicit intent along with them.
        val intent = Intent(activity, LabelFileListActivity::class.java)
        intent.putExtra("TITLE", title)
        intent.putExtra("labelId", labelId)
        intent.putExtra("is_filter", isFilter)
        intent.putExtra("is_from_search", isFromSearch)
        intent.putExtra("DIDE_CATEGORY_TYPE", categoryType)
        intent.action = Intent.ACTION_VIEW
        activity.startActivity(intent)
    }

    override fun showFragment(fragment: Fragment, deviceId: String, path: Int) {
        // Only a fragment hosted inside MainCombineFragment can show the remote device. Any other
        // parent, or no parent at all, leaves the call without effect.
        val combineFragmentView = fragment.getParentFragment()
        if (combineFragmentView is MainCombineFragment) {
            val combineFragment = combineFragmentView as MainCombineFragment
            combineFragment.showRemoteDevice(deviceId, path)
        }
    }
}
