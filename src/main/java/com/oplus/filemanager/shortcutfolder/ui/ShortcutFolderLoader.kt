/*
 * Loads a shortcut folder's files through the base path loader, emptying, sorting and forwarding
 * the result before delivery.
 */
package com.oplus.filemanager.shortcutfolder.ui

import android.content.Context
import app.activity.ActivityCallbacks
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import app.base.BaseFileBean
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.Injector
import com.oplus.selectdir.SelectPathLoader
import data.PathFileWrapper
import java.io.File

class ShortcutFolderLoader(
    context: Context,
    private val filePath: String
) : SelectPathLoader(context, filePath) {
    companion object {}

    override fun preHandleResultBackground(list: MutableList<BaseFileBean>): MutableList<BaseFileBean>? {
        // Access that is false or unknown counts as denied, so a path under the Android data
        // folder yields an empty list.
        if (AndroidDataHelper.isAndroidDataAccessAllowed() != true && AndroidDataHelper.startsWithAndroidDataPath(path)) {
            return arrayListOf()
        }

        val context = MyApplication.context
        val sortType = SortPrefs.getSortType(context, SortRecordModeFactory.getShortcutFolderKey())

        val sortOrder = SortPrefs.getSortOrder(SortRecordModeFactory.getShortcutFolderKey())

        val lastBrowserType = SortPrefs.getSortType(MyApplication.context, "browser_last")

        val injector = Injector.injectFactory<FileListHelper>()
        // Sorts in place by the shortcut folder's stored type and order and the last browser sort
        // type; a missing injected helper just skips its step.
        injector?.applySelection(list, sortType, lastBrowserType, true, sortOrder)

        val callbacks = Injector.injectFactory<ActivityCallbacks>()
        callbacks?.updateList(list)
        return list
    }

    override fun createItems(volume: String, parentPath: String, path: String): List<PathFileWrapper>? {
        // volume is unused; parentPath "/a" with path "b" gives one wrapper for "/a/b".
        return mutableListOf(PathFileWrapper(parentPath + File.separator + path))
    }
}
