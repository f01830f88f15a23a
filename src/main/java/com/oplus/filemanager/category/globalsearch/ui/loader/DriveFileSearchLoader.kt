/*
 * Serves cloud-drive results to global search instead of reading a content provider, so the
 * cursor-based overrides return empty or null values and search() does the real work. search()
 * fetches the current page of matches from an injected CloudDriveNavigator, sorts them by size and
 * removes selected items. getFinalList then applies the locally cached delete and rename actions,
 * hiding deleted files and showing renamed ones under their new name. The header and footer
 * overrides mark each group with category 2056.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri

import cloud2.CloudDriveNavigator

import com.velvatra.common.utils.DriveCache
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver

import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper

import app.base.BaseFileBean
import app.base.DriveFileWrapper

import app.sort.SizeSortComparator

import search.detail.SearchUtil

import java.util.ArrayList
import java.util.Collections

class DriveFileSearchLoader(
    private val supportSpecialAllTab: Boolean = true
) : GlobalSearchLoader() {
    override fun isSupportSpecialAllTab(): Boolean = supportSpecialAllTab

    override fun getUri(): Uri = Uri.EMPTY

    override fun addCategoryHeader(items: ArrayList<BaseFileBean>, specialAllTab: Boolean): Int {
        items.add(CategoryFileWrapper(2056))
        // Always reports one header row added, whether or not specialAllTab is set.
        return 1
    }

    override fun addMoreFooter(items: ArrayList<BaseFileBean>, count: Int, specialAllTab: Int) {
        // A footer is added only when there are more than five results, and it carries the
        // surplus. For example, a count of 8 adds MoreFileWrapper(2056, 3), while a count of 5 or
        // less adds nothing.
        if (count > 5) {
            items.add(MoreFileWrapper(2056, count - 5))
        }
    }

    override fun createFromCursor(cursor: Cursor, categoryUri: Uri?): BaseFileBean? {
        return null
    }

    override fun getProjection(): Array<String>? {
        return emptyArray()
    }

    override fun getSelection(): String? {
        return ""
    }

    override fun getSortOrder(): String? {
        return ""
    }

    override fun isSupportLabel(): Boolean {
        return false
    }

    override fun getItemKey(item: BaseFileBean): Int? {
        return SearchUtil.getItemHashCode(item, false)
    }

    override fun search(): List<BaseFileBean> {
        // A null search key or a closed third-party search switch returns an empty list before the
        // navigator is resolved.
        val filterKey = mSearchKey ?: return emptyList()
        val switch = this.isOpenThirdAppSearchSwitch()
        if (!switch) {
            return emptyList()
        }
        val driveNavigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        if (driveNavigator == null) {
            return emptyList()
        }
        // filterIsInstance drops any returned element that is not a DriveFileWrapper, so every
        // item passed on from here has the id used by the cache lookups.
        val files = driveNavigator.listCloudFiles(filterKey, this.page).filterIsInstance<DriveFileWrapper>().toMutableList()
        Collections.sort(
            files,
            SizeSortComparator.getSizeComparator(true)
        )
        FileLogger.debugWithTag(
            "DriveFileSearchLoader",
            ("search page " + this.page + " " + filterKey + " result size " + files.size + ", data :" + files)
        )
        val filteredSelectedFiles: MutableList<BaseFileBean?> = ArrayList<BaseFileBean?>()
        for (file in files) {
            // Selected files are left out of the result.
            if (!file.isSelected) {
                filteredSelectedFiles.add(file)
            }
        }
        return this.getFinalList(filteredSelectedFiles)
    }

    fun getFinalList(sortFiles: List<BaseFileBean?>): List<BaseFileBean> {
        val finalList: MutableList<BaseFileBean> = ArrayList<BaseFileBean>()
        for (file in sortFiles) {
            // Nulls and entries that are not DriveFileWrapper are skipped silently.
            val action: DriveFileWrapper = (if (file is DriveFileWrapper) file else null) ?: continue
            val uid = action.id
            val isNotInDeleteList = DriveCache.getDeleteCache(uid) == null
            val renameAction = DriveCache.getRenameCache(uid)
            val isNotInRenameList = renameAction == null
            // The delete cache takes precedence: an id found in both caches is dropped rather than
            // renamed.
            if (isNotInDeleteList && isNotInRenameList) {
                //从来未交互过，直接放入
                finalList.add(action)
            } else if (isNotInDeleteList) {
                FileLogger.warnWithTag(
                    "DriveFileSearchLoader",
                    "getFinalList in Rename original $action, afterName $renameAction"
                )
                // If the rename entry has a null afterName, both the title and the displayName
                // become empty strings.
                val name = renameAction?.afterName ?: ""
                action.title = name
                action.displayName = renameAction?.afterName ?: ""
                finalList.add(action)
            } else {
                FileLogger.warnWithTag("DriveFileSearchLoader", "getFinalList $action in deleteList not add to finalList")
            }
        }
        return finalList
    }
}
