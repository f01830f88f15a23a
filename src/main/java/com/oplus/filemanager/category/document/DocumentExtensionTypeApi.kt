/*
 * Answers document-category questions (format lists, which files count as openable, sorting, SQL
 * selections, search filter ids, moving files between the doc and other lists) by reading
 * FeatureCompat.isFlagCEnabled() on each call. When the flag is on, calls go to MediaStoreQuery,
 * SortHelper, CategoryDocumentApi or app resources; when it is off, they go to DocumentFilter2.
 * loadFiles, canDelete and getPermissionNames always use DocumentFilter2. Several methods receive
 * untyped lists and cast them unchecked, so element types are only checked when the elements are
 * later used.
 */
package com.oplus.filemanager.category.document

import api.ExportedApi
import android.content.Context
import app.base.BaseFileBean
import app.category2.FileListHelper
import app.compat2.FeatureCompat
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.Logger2
import docfilter.DocumentFilter2

object DocumentExtensionTypeApi : FileListHelper {
    private const val TAG = "DocumentExtensionTypeApi"

    // Category type of the document category
    private const val CATEGORY_TYPE_DOCUMENT = 3

    /**
     * Returns DocumentFilter2's format list whatever the flag; context is not read.
     */
    @ExportedApi("getDocumentFormat")
    public override fun loadFiles(context: Context): ArrayList<String> {
        Logger2.debugWithTag(TAG, "getDocumentFormat")
        return DocumentFilter2.getDocumentFormat()
    }

    /**
     * With the flag on, every file gives true. With it off, the result is the negation of
     * canDelete: a file that DocumentFilter2 finds to have a document extension gives false.
     */
    @ExportedApi("isNeedDocFilter")
    public override fun canOpen(file: BaseFileBean): Boolean {
        Logger2.debugWithTag(TAG, "isNeedDocFilter")
        if (FeatureCompat.isFlagCEnabled()) {
            return true
        } else {
            return !DocumentFilter2.hasDocumentExtension(file)
        }
    }

    // File type ids that the file manager opens by itself
    @JvmField
    val documentFormatIds = intArrayOf(
        1879048192,
        1879048193,
        1879048194,
        1879048195,
        1879048196,
        1879048197,
        1879048198,
        1879048199,
        1879048200,
        FileTypeHelper.TYPE_OFD,
        1879048201,
        1879048202,
        1879048203,
        1879048204,
        1879048205,
        1879048206,
        1879048207,
        1879048208,
        1879048209,
        1879048210,
        1879048211)

    /**
     * With the flag on, this always answers false. Otherwise it maps the name to a type id and
     * checks that id against documentFormatIds; for example, a name whose id is
     * FileTypeHelper.TYPE_OFD gives true.
     */
    @ExportedApi("canOpenByFileManager")
    override fun isHiddenName(fileName: String?): Boolean {
        if (FeatureCompat.isFlagCEnabled()) {
            return false
        } else {
            val fileId = FileTypeHelper.getFileTypeId(fileName)
            val result = documentFormatIds.contains(fileId)
            Logger2.debugWithTag(TAG, "canOpenByFileManager result = $result")
            return result
        }
    }

    @Suppress("UNCHECKED_CAST")
    @ExportedApi("getAllSelectionArgs")
    override fun filterHidden(list: ArrayList<*>?): ArrayList<String> {
        // The cast is nullable, so a null list is passed on as null to whichever branch runs.
        val fileList = list as ArrayList<String>?
        Logger2.debugWithTag(TAG, "getAllSelectionArgs")
        if (FeatureCompat.isFlagCEnabled()) {
            // The flag-on path goes through CategoryDocumentApi.filterDocuments to
            // DocumentLoader.expandSearchKeys.
            return CategoryDocumentApi.filterDocuments(fileList)
        } else {
            return DocumentFilter2.getDocumentFormatsList(fileList)
        }
    }

    override fun canDelete(baseFileBean: BaseFileBean): Boolean {
        return DocumentFilter2.hasDocumentExtension(baseFileBean)
    }

    @Suppress("UNCHECKED_CAST")
    @ExportedApi("sortFileIgnoreHeadLabel")
    override fun selectRange(
        list: MutableList<Any?>?,
        lastSortType: Int,
        superSortMode: Int,
        enableNightMode: Boolean
    ) {
        Logger2.debugWithTag(TAG, "sortFileIgnoreHeadLabel")
        // A null list returns early without sorting; otherwise the list is sorted in place by the
        // chosen helper.
        val files = list as MutableList<BaseFileBean>? ?: return
        if (FeatureCompat.isFlagCEnabled()) {
            SortHelper.sortFileIgnoreHeadLabel(
                files,
                lastSortType,
                superSortMode,
                enableNightMode
            )
        } else {
            DocumentFilter2.sortFileIgnoreHeadLabel(
                files,
                lastSortType,
                superSortMode,
                enableNightMode
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    @ExportedApi("sortFiles")
    override fun applySelection(
        list: MutableList<Any?>?,
        lastSortType: Int,
        superSortMode: Int,
        enableNightMode: Boolean,
        isGroupMode: Boolean
    ) {
        Logger2.debugWithTag(
            TAG,
            "sortFiles order $lastSortType, lastMode $superSortMode, isDesc $isGroupMode"
        )
        val files = list as MutableList<BaseFileBean>? ?: return
        // Unlike selectRange, this method calls the header-label-containing sorters and also
        // passes isGroupMode; a null list returned early just above.
        if (FeatureCompat.isFlagCEnabled()) {
            SortHelper.sortFilesWithHeaders(
                files,
                lastSortType,
                superSortMode,
                enableNightMode,
                isGroupMode
            )
        } else {
            DocumentFilter2.sortFileContainsHeadLabel(
                files, lastSortType, superSortMode, enableNightMode, isGroupMode
            )
        }
    }

    /**
     * The int is passed unchanged to DocumentFilter2 as a filter item, whatever the flag.
     */
    @ExportedApi("getArrayExtByFilterItem")
    override fun getPermissionNames(lastSortType: Int): Array<String> {
        Logger2.debugWithTag(TAG, "getArrayExtByFilterItem")
        return DocumentFilter2.getExtensionsByFilterItem(lastSortType)
    }

    /**
     * CategoryDocumentApi.startCategoryDocumentActivity sends this value as the SQL intent extra.
     */
    @ExportedApi("getDocumentCountSqlQuery")
    override fun getRootPath(context: Context): String {
        Logger2.debugWithTag(TAG, "getDocumentCountSqlQuery")
        if (FeatureCompat.isFlagCEnabled()) {
            return MediaStoreQuery.getMediaCountSql(CATEGORY_TYPE_DOCUMENT)
        } else {
            return DocumentFilter2.selectionQuery
        }
    }

    @Suppress("UNCHECKED_CAST")
    @ExportedApi("getDocumentSqlQuery")
    override fun buildSummary(list: ArrayList<*>?): String {
        // The cast is to a non-null type, so callers must pass a list: a null list throws here,
        // before any logging.
        val selectionArg = list as ArrayList<String>
        Logger2.debugWithTag(TAG, "getDocumentSqlQuery")
        if (FeatureCompat.isFlagCEnabled()) {
            return MediaStoreQuery.getMediaStoreSql(CATEGORY_TYPE_DOCUMENT, selectionArg)
        } else {
            return DocumentFilter2.getDocumentSqlQuery(selectionArg)
        }
    }

    /**
     * With the flag on, the given ids are returned unchanged, paired with the
     * search_filter_doc_ext string array read through the application context. With it off,
     * DocumentFilter2 builds the whole pair from the ids.
     */
    @ExportedApi("getSearchArrayForDoc")
    override fun splitRange(oldArray: IntArray): Pair<*, *> {
        Logger2.debugWithTag(TAG, "getSearchArrayForDoc")
        if (FeatureCompat.isFlagCEnabled()) {
            val arrays = MyApplication.getContext().resources.getStringArray(
                ArrayResourceIds.search_filter_doc_ext
            )
            return Pair(oldArray, arrays)
        } else {
            return DocumentFilter2.getFilterItemIds(oldArray)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @ExportedApi("classifyOtherFileByMimeType")
    override fun mergeLists(
        docList: ArrayList<*>?,
        otherList: ArrayList<*>?
    ) {
        // Both casts are to non-null types, so a null list throws even when the flag is on and no
        // other work would follow.
        val docFiles = docList as ArrayList<BaseFileBean>
        val otherFiles = otherList as ArrayList<BaseFileBean>
        Logger2.debugWithTag(TAG, "classifyOtherFileByMimeType")
        // Only the flag-off branch touches the two lists; with the flag on, neither list is
        // changed.
        if (!FeatureCompat.isFlagCEnabled()) {
            DocumentFilter2.moveDocumentsFromOthers(docFiles, otherFiles)
        }
    }
}
