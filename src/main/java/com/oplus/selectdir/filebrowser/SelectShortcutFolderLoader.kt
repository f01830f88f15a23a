/*
 * Loads a directory's entries for choosing a shortcut folder, keeping only folders. It reuses the
 * SelectPathLoader flow, with createItems filtering each child and preHandleResultBackground
 * sorting the result and marking shortcut folders.
 */
package com.oplus.selectdir.filebrowser

import android.content.Context
import app.base.BaseFileBean
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.LazyResolver
import com.oplus.selectdir.SelectPathLoader
import data.PathFileWrapper
import java.io.File
import shortcutapi.ShortcutFolderApi

internal class SelectShortcutFolderLoader(context: Context, path: String) : SelectPathLoader(context, path) {

    /**
     * A child that is not a folder yields null rather than an empty list, so it adds no item.
     */
    override fun createItems(volume: String, parentPath: String, path: String): List<PathFileWrapper>? {
        val itemWrapper = PathFileWrapper(parentPath + File.separator + path)
        return if (itemWrapper.isFolder()) {
            mutableListOf(itemWrapper)
        } else {
            null
        }
    }

    /**
     * The sort uses the storage-root record rather than a per-path key, and hidden entries are
     * always included.
     */
    override fun preHandleResultBackground(list: MutableList<BaseFileBean>): MutableList<BaseFileBean>? {
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getStorageRootKey())
        val sortOrder = SortPrefs.getSortOrder(SortRecordModeFactory.getStorageRootKey())
        val lastSortType = SortPrefs.getSortType(MyApplication.getContext(), "browser_last")
        LazyResolver.resolve<FileListHelper>()?.applySelection(list, sortType, lastSortType, true, sortOrder)
        LazyResolver.resolve<ShortcutFolderApi>()?.updateShortcutFolderFlags(list)
        return list
    }
}
