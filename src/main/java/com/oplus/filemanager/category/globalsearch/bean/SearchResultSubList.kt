/*
 * Holds one search result split into per-category lists, plus source, related, extra and pending
 * lists. parseSubItemList fills the category lists from raw items through SortHelper and then
 * hands videoItems and extraItems to an injected FileListHelper. submitToManager then passes the
 * lists to an ActivityCallbacks. mergeFrom folds a newer result into this one, one category at a
 * time in categoryOrder. In pending mode it replaces matching items and appends new ones;
 * otherwise it re-sorts a slice between a leading header part and a trailing tail. Merging
 * reassigns the list fields, so a list obtained from a getter earlier is not the one held
 * afterwards.
 */
package com.oplus.filemanager.category.globalsearch.bean

import app.activity.ActivityCallbacks
import android.util.Log
import app.base.BaseFileBean
import app.base.MediaFileBean
import app.base.RecallFileBean
import app.category2.FileListHelper
import com.velvatra.common.utils.Injector
import data.PathFileWrapper
import search.detail.SearchUtil
import app.sort.SortHelper

class SearchResultSubList {

    internal var pendingItems = ArrayList<BaseFileBean>()
    internal var allItems = ArrayList<BaseFileBean>()
    internal var audioItems = ArrayList<BaseFileBean>()
    internal var sourceItems = ArrayList<BaseFileBean>()
    internal var relatedItems = ArrayList<BaseFileBean>()
    internal var videoItems = ArrayList<BaseFileBean>()
    internal var documentItems = ArrayList<BaseFileBean>()
    internal var apkItems = ArrayList<BaseFileBean>()
    internal var otherItems = ArrayList<BaseFileBean>()
    internal var extraItems = ArrayList<BaseFileBean>()
    internal var compressedItems = ArrayList<BaseFileBean>()

    /**
     * These are the only categories mergeFrom walks; sourceItems, relatedItems, extraItems and
     * pendingItems are absent, so a merge leaves them untouched.
     */
    private val categoryOrder = arrayListOf(
        CATEGORY_ALL,
        CATEGORY_DOCUMENT,
        CATEGORY_APK,
        CATEGORY_AUDIO,
        CATEGORY_VIDEO,
        CATEGORY_OTHER,
        CATEGORY_COMPRESSED
    )

    fun getAudioItems(): ArrayList<BaseFileBean> {
        return audioItems
    }

    fun getSourceItems(): ArrayList<BaseFileBean> {
        return sourceItems
    }

    fun getRelatedItems(): ArrayList<BaseFileBean> {
        return relatedItems
    }

    fun getVideoItems(): ArrayList<BaseFileBean> {
        return videoItems
    }

    fun getDocumentItems(): ArrayList<BaseFileBean> {
        return documentItems
    }

    fun getApkItems(): ArrayList<BaseFileBean> {
        return apkItems
    }

    fun getOtherItems(): ArrayList<BaseFileBean> {
        return otherItems
    }

    fun getExtraItems(): ArrayList<BaseFileBean> {
        return extraItems
    }

    fun getCompressedItems(): ArrayList<BaseFileBean> {
        return compressedItems
    }

    fun getAllItems(): ArrayList<BaseFileBean> {
        return allItems
    }

    fun getPendingItems(): ArrayList<BaseFileBean> {
        return pendingItems
    }

    /**
     * Returns the field itself, not a copy. Any category value not listed, for example 99, falls
     * back to allItems.
     */
    fun getSubListByCategory(category: Int): List<BaseFileBean> {
        val result = when (category) {
            CATEGORY_ALL -> allItems
            CATEGORY_VIDEO -> videoItems
            CATEGORY_AUDIO -> audioItems
            CATEGORY_DOCUMENT -> documentItems
            CATEGORY_APK -> apkItems
            CATEGORY_OTHER -> otherItems
            CATEGORY_COMPRESSED -> compressedItems
            else -> allItems
        }
        Log.i(
            TAG,
            "getSubListByCategoryType category " + category + ", result " + result.size
        )
        return result
    }

    fun parseSubItemList(inputItems: List<BaseFileBean>) {
        inputItems.forEach { item: BaseFileBean ->
            SortHelper.categorizeFile(
                item,
                sourceItems,
                documentItems,
                apkItems,
                audioItems,
                videoItems,
                otherItems,
                compressedItems,  // 压缩文件
                extraItems,
            )
        }
        // If the injector yields no FileListHelper, this step is skipped and videoItems and
        // extraItems stay as categorizeFile left them.
        Injector.injectFactory<FileListHelper>()
            ?.mergeLists(
                videoItems,
                extraItems
            )
    }

    fun clearPendingItems() {
        // The cast is unchecked: the pending list's elements are assumed to be SearchLabelBean,
        // and sortLabelFiles receives this same list object.
        @Suppress("UNCHECKED_CAST")
        SearchUtil.sortLabelFiles(pendingItems as MutableList<SearchLabelBean>)
    }

    /**
     * relatedItems and pendingItems are not passed to the callbacks.
     */
    fun submitToManager(iMan: ActivityCallbacks) {
        iMan.updateList(allItems)
        iMan.updateList(sourceItems)
        iMan.updateList(documentItems)
        iMan.updateList(apkItems)
        iMan.updateList(audioItems)
        iMan.updateList(videoItems)
        iMan.updateList(otherItems)
        iMan.updateList(compressedItems)
        iMan.updateList(extraItems)
    }

    /**
     * A null input changes nothing. isPending defaults to true, which selects mergeWithPriority;
     * existingAllCount only matters for the all category in the non-pending path.
     */
    fun mergeFrom(newSubList: SearchResultSubList?, isPending: Boolean = true, existingAllCount: Int = 0) {
        if (newSubList == null) {
            Log.i(TAG, "mergeNewResult input NULL return")
            return
        }
        for (category in categoryOrder) {
            // Both sides are copied first, so building the merged list never reads from or writes
            // to the live fields it is about to replace.
            val oldList: MutableList<BaseFileBean> = getSubListByCategory(category).toMutableList()
            val newList: MutableList<BaseFileBean> = newSubList.getSubListByCategory(category).toMutableList()
            if (category == CATEGORY_ALL || category == CATEGORY_VIDEO) {
                Log.i(
                    TAG,
                    "mergeNewResult start category " + category + ", old size " + oldList.size +
                            ", add size " + newList.size
                )
            }
            // Wrapped in a fresh ArrayList so the field type stays ArrayList whichever merge
            // produced the result.
            val resultList = ArrayList(
                if(isPending) mergeWithPriority(oldList , newList)
                else mergeCategoryResult(oldList, newList, category, existingAllCount)
            )
            when (category) {
                CATEGORY_ALL -> allItems = resultList
                CATEGORY_VIDEO -> videoItems = resultList
                CATEGORY_AUDIO -> audioItems = resultList
                CATEGORY_DOCUMENT -> documentItems = resultList
                CATEGORY_APK -> apkItems = resultList
                CATEGORY_OTHER -> otherItems = resultList
                CATEGORY_COMPRESSED -> compressedItems = resultList
                else -> allItems = resultList
            }
            if (category == CATEGORY_ALL || category == CATEGORY_VIDEO) {
                Log.i(
                    TAG,
                    "mergeNewResult end category " + category + ", old categoryList size " + resultList.size
                )
            }
        }
    }

    private fun mergeCategoryResult(
        oldList: List<BaseFileBean>,
        newList: MutableList<BaseFileBean>,
        mergeTab: Int,
        existingAllCount: Int = 0,
    ) : MutableList<BaseFileBean> {
        // insertIndex counts the leading items before the first PathFileWrapper, RecallFileBean or
        // MediaFileBean, and label wrappers set existsHeader. Example: [label, X, path a, path b]
        // gives insertIndex 2 and existsHeader true.
        var insertIndex = 0
        var existsHeader = false
        for (item in oldList) {
            if (item is CategoryFileWrapper && item.category == CATEGORY_ALL_LABEL) {
                insertIndex++
                existsHeader = true
            } else if(item is PathFileWrapper || item is RecallFileBean || item is MediaFileBean){
                break
            } else {
                insertIndex ++
            }
        }
        Log.d(TAG, "mergeNewResult index" + insertIndex)
        val headerList = oldList.subList(0, insertIndex)
        var cutIndex = oldList.size
        // In the all category the tail starts at the first MoreFileWrapper. Without one, it starts
        // at existingAllCount + insertIndex, clamped to the list size. Example: insertIndex 1,
        // existingAllCount 3, size 6 gives cut 4, so items 1 to 3 are re-sorted and items 4 and 5
        // stay as the tail. Other categories keep cutIndex at the size, so they have no tail.
        if (mergeTab == CATEGORY_ALL) {
            cutIndex = -1
            // 查找more标签位置
            for (i in oldList.indices) {
                if (oldList[i] is MoreFileWrapper) {
                    cutIndex = i
                    break
                }
            }
            if (cutIndex != -1) {
                Log.d(TAG, "mergeNewResult moreIndex" + cutIndex)
            } else {
                cutIndex = existingAllCount + insertIndex
            }
            // 错误case
            if (cutIndex > oldList.size) {
                cutIndex = oldList.size
                Log.e(TAG, "mergeNewResult error endIndex" + cutIndex)
            }
        }
        val oldLeftList = oldList.subList(insertIndex, cutIndex)
        val backList = oldList.subList(cutIndex, oldList.size)
        val mergedList = ArrayList<BaseFileBean>()
        val folderList = ArrayList<BaseFileBean>()
        val fileList = ArrayList<BaseFileBean>()
        // Old middle items and new items are pooled, then folders and files are each sorted by
        // name. The result order is header, folders, files, tail.
        for (item in oldLeftList) {
            if (item.isFolder()) {
                folderList.add(item)
            } else {
                fileList.add(item)
            }
        }
        for (item in newList) {
            if (item.isFolder()) {
                folderList.add(item)
            } else {
                fileList.add(item)
            }
        }

        val sortHelper = SortHelper
        sortHelper.sortByName(folderList)
        sortHelper.sortByName(fileList)

        // In the all category, when no label existed and new items arrive, a new label wrapper is
        // placed first in place of headerList. In every other case the original leading items are
        // kept, and no label is added.
        if (mergeTab == CATEGORY_ALL && !existsHeader && newList.isNotEmpty()) {
            mergedList.add(0, CategoryFileWrapper(CATEGORY_ALL_LABEL))
        } else {
            mergedList.addAll(headerList)
        }
        mergedList.addAll(folderList)
        mergedList.addAll(fileList)
        mergedList.addAll(backList)
        return mergedList
    }

    /**
     * Items match by SearchUtil.getItemHashCode, with a null code treated as 0. Example: old [A,
     * B] and new [B2, C], where B2 shares B's code. Then C is appended and B2 takes B's slot,
     * giving [A, B2, C]. If two new items share a code, the later one wins the map entry.
     */
    private fun mergeWithPriority(
        oldList: List<BaseFileBean>,
        newList: List<BaseFileBean>
    ): List<BaseFileBean> {
        val oldSet = oldList.map { SearchUtil.getItemHashCode(it) ?: 0 }.toSet()
        val intersectList = newList.filter {
            oldSet.contains(SearchUtil.getItemHashCode(it) ?: 0)
        }
        val intersectMap = intersectList.associateBy {
            SearchUtil.getItemHashCode(it) ?: 0
        }
        // This subtraction compares by equals, not by the hash code used above.
        val uniqueNewItems = newList - intersectList.toSet()
        val mergeResult = mutableListOf<BaseFileBean>()
        mergeResult.addAll(oldList) // 添加旧列表
        if (uniqueNewItems.isNotEmpty()) {
            mergeResult.addAll(uniqueNewItems)
        }
        if (intersectMap.isEmpty()) {
            return mergeResult
        }
        // Matched new items overwrite the old ones in place, so they keep the old list's
        // positions.
        mergeResult.forEachIndexed { index, it ->
            val code = SearchUtil.getItemHashCode(it) ?: 0
            val bean = intersectMap[code]
            if (intersectMap.containsKey(code) && bean != null) {
                mergeResult[index] = bean
            }
        }
        return mergeResult
    }

    companion object {

        private const val TAG = "SearchResultSubList"

        /**
         * The category value given to the label wrapper that mergeCategoryResult puts at the head
         * of the all list.
         */
        const val CATEGORY_ALL_LABEL = 0x807

        /**
         * Int.MIN_VALUE keeps the all category apart from the positive values used for the other
         * categories.
         */
        private const val CATEGORY_ALL = Int.MIN_VALUE
        private const val CATEGORY_DOCUMENT = 1
        private const val CATEGORY_AUDIO = 2
        private const val CATEGORY_VIDEO = 3
        private const val CATEGORY_APK = 4
        private const val CATEGORY_OTHER = 16
        private const val CATEGORY_COMPRESSED = 32
    }

}
