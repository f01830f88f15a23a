/*
 * Lists the entries of one directory for a browser or picker screen. createItems turns each child
 * name into a path wrapper, and preHandleResultBackground then gates, sorts and type-filters the
 * collected list. Both methods read the mutable selectMode, currentPath and showHidden, so changes
 * made through the setters apply to the next load.
 */
package com.oplus.selectdir.filebrowser

import android.content.Context
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import base.BaseFileLoader
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.LazyResolver
import data.PathFileWrapper
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SelectFileBrowserLoader(context: Context, path: String, var selectMode: Boolean = false, var mimeTypes: Array<String>? = null) : BaseFileLoader(context) {

    private var currentPath: String? = path
    private var showHidden = false

    /**
     * This block runs after the currentPath and showHidden initializers above it, so initData
     * already sees the constructor path.
     */
    init {
        initData()
    }

    override fun getHeaderItems(): MutableList<BaseFileBean>? {
        return null
    }

    /**
     * The key is the hash of the lowercased path, so paths that differ only in case, such as /A/b
     * and /a/B, share one key; a null or empty path gives no key.
     */
    override fun getItemKey(item: BaseFileBean): Int? {
        item.path?.takeIf { it.isNotEmpty() }?.lowercase(Locale.getDefault())?.let {
            return it.hashCode()
        }
        return null
    }

    override fun getFooterItems(): MutableList<BaseFileBean>? {
        return null
    }

    /**
     * currentPath is only ever assigned a non-null String, so this assertion holds.
     */
    override fun getCurrentPaths(): Array<String> {
        return arrayOf(currentPath!!)
    }

    override fun createItems(volume: String, parentPath: String, path: String): MutableList<BaseFileBean>? {
        val parentPathAndRelativePath = parentPath + File.separator + path

        // In select mode, an entry whose joined path contains any string from getFileTypes is
        // skipped by returning an empty list.
        val itemForSelectMode = selectMode && FileTypeUtils.getFileTypes().any { type ->
            parentPathAndRelativePath.contains(type)
        }
        if (itemForSelectMode) {
            return mutableListOf()
        }
        val itemWrapper = PathFileWrapper(parentPathAndRelativePath)
        // Direct children of the Android data folder, in either path form, record their own name
        // as originPackage.
        if (parentPath == AndroidDataHelper.androidDataPath || parentPath == AndroidDataHelper.androidDataPlainPath) {
            itemWrapper.originPackage = path
        }
        return mutableListOf(itemWrapper)
    }

    override fun preHandleResultBackground(list: MutableList<BaseFileBean>): MutableList<BaseFileBean>? {
        // Under the Android data path nothing is listed unless access is confirmed, and a null
        // answer counts as denied.
        if (currentPath?.let { AndroidDataHelper.startsWithAndroidDataPath(it) } == true) {
            if (AndroidDataHelper.isAndroidDataAccessAllowed() != true) {
                return mutableListOf()
            }
            // This runs on the IO dispatcher and is not awaited, and the shown code only logs the
            // label count.
            GlobalScope.launch(Dispatchers.IO) {
                val appLabels = AndroidDataHelper.installedAppLabels
                FileLogger.debugWithTag("BasePathLoader", "preHandleResultBackground data size ${appLabels?.size}")
            }
        }
        // Picker and normal browsing keep separate sort records for the same path.
        val browserKey = if (selectMode) SortRecordModeFactory.getPickerBrowserKey(currentPath) else SortRecordModeFactory.getBrowserKey(currentPath)
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), browserKey)
        val sortOrder = SortPrefs.getSortOrder(browserKey)
        val lastSortType = SortPrefs.getSortType(MyApplication.getContext(), "browser_last")
        LazyResolver.resolve<FileListHelper>()?.applySelection(list, sortType, lastSortType, showHidden, sortOrder)
        LazyResolver.resolve<ActivityCallbacks>()?.updateList(list)
        // Type filtering runs after sorting and updateList, so the kept items stay in sorted
        // order, while updateList received the unfiltered list.
        if (selectMode) {
            val tempList = ArrayList<BaseFileBean>()
            list.forEach { item ->
                if (FileTypeUtils.matchesSelectedTypes(item, mimeTypes, listOf("*/*"))) {
                    tempList.add(item)
                }
            }
            return tempList.toMutableList()
        }

        return list
    }

    /**
     * Both setters only store the value, and it is read on the next createItems or
     * preHandleResultBackground call.
     */
    fun updateShowHidden(showHidden: Boolean) {
        this.showHidden = showHidden
    }

    fun updateCurrentPath(path: String) {
        currentPath = path
    }
}
