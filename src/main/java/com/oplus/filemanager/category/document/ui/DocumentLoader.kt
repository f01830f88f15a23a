/*
 * Loads document entries from the media store for a category list, turning the query's cursor rows
 * into MediaFileWrapper items. The constructor stores its arguments, reads a stored sort type into
 * volumeId and builds a WHERE clause once. At query time, getSelection appends a mime type filter
 * to that clause. createFromCursor then builds an item from each row and drops rows that fail the
 * existence, filter or keyword checks. sortItems orders the kept items using either a fixed order
 * or the saved sort prefs, then hands them to ActivityCallbacks. keyOf gives each item an identity
 * key from its lowercased path.
 */
package com.oplus.filemanager.category.document.ui

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import android.text.TextUtils
import app.activity.ActivityCallbacks
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.category.document.utils.DocumentSortHelper
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import data.MediaFileWrapper
import filemanager.loader.BaseUriLoader
import java.util.Locale

class DocumentLoader(
    context: Context,
    uri: Uri?,
    customSelection: String?,
    filterType: Int,
    fileExtension: String?,
    extensions: ArrayList<String>?,
    isLastOpenOrder: Boolean,
    isSdCard: Boolean,
    mimeTypes: Array<out String>?
) : BaseUriLoader(context) {

    private var searchKeyword: String? = null
    private var selectionClause = ""
    private var isLastOpenOrder = false
    private var mimeTypes: Array<out String>? = null
    private var isSdCard = false
    private var extensions: ArrayList<String>? = null

    private var volumeId = 0
    private var fileExtension: String? = null
    private var customSelection: String? = null
    /**
     * Set by a field initializer, so it and storagePath already hold values when buildSelection
     * runs from the init block, which is declared after them.
     */
    private var hasStorageAccess = FeatureUtils.isEnabled()
    private var storagePath: String = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
    private var filterType = 0
    private var filter = DocumentFilter()
    /**
     * Guards beforeQuery so its one-time setup runs on the first query only.
     */
    private var isFirstLoad = true
    init {
        this.isSdCard = isSdCard
        this.mimeTypes = mimeTypes
        this.filterType = filterType
        this.customSelection = customSelection
        // The stored sort type is read from the picker key when isSdCard is true and from the
        // category key otherwise; both keys use 3.
        this.volumeId = SortPrefs.getSortType(
            MyApplication.getContext(),
            if (this.isSdCard) SortRecordModeFactory.getPickerCategorySortKey(
                3
            ) else SortRecordModeFactory.getCategorySortKey(
                3
            )
        )
        this.fileExtension = fileExtension
        this.extensions = extensions
        this.isLastOpenOrder = isLastOpenOrder
        setLoadUri(uri)
        super.registerObserver()
        // The clause is built once here, so later changes to the fields it reads do not reach
        // selectionClause.
        buildSelection()
    }


    private fun buildSelection() {
        val searchBuilder = StringBuilder()
        val fileListHelper : FileListHelper? = LazyResolver.injectFactory<FileListHelper>()
        // filterType 0 uses customSelection when it is non-empty, or else a clause built from the
        // extensions list; any other filterType uses fileExtension alone.
        if (filterType == 0) {
            if (TextUtils.isEmpty(customSelection)) {
                val whereOfExt = fileListHelper?.filterHidden(extensions)
                searchBuilder.append(fileListHelper?.buildSummary(whereOfExt))
            } else {
                searchBuilder.append(customSelection)
            }
        } else {
            fileExtension?.let {
                val fileExtensionList = ArrayList<String>()
                // The extension is lowercased and gets a leading dot, so "PDF" becomes ".pdf".
                fileExtensionList.add(".${it.lowercase(Locale.getDefault())}")
                val whereOfExt = fileListHelper?.filterHidden(fileExtensionList)
                searchBuilder.append(fileListHelper?.buildSummary(whereOfExt))
            }
        }

        if (!hasStorageAccess) {
            // The builder stays empty when filterType is non-zero and fileExtension is null, and
            // this check keeps the clause from starting with a bare AND.
            if (!TextUtils.isEmpty(searchBuilder)) {
                searchBuilder.append(" AND ")
            }
            // Below API 30 the rows are limited by volume name. From API 30 on, they are limited
            // by a substring match of storagePath against the _data column.
            if (!AndroidVersionChecks.isAtLeastApi30()) {
                searchBuilder.append(" ( ")
                searchBuilder.append("volume_name = 'external_primary'")
                searchBuilder.append(" or ")
                searchBuilder.append("volume_name = 'external'")
                searchBuilder.append(" ) ")
            } else {
                searchBuilder.append("_data LIKE '%$storagePath%'")
            }
        }
        selectionClause = searchBuilder.toString()
    }
    override fun beforeQuery() {
        super.beforeQuery()
        if (isFirstLoad) {
            // On the first load only, the filter options are updated from volumeId and
            // hasStorageAccess is read again; later reloads skip this block.
            filter.updateFilterOptions(volumeId)
            hasStorageAccess = FeatureUtils.isEnabled()
            isFirstLoad = false
        }
    }

    override fun sortItems(items: List<BaseFileBean>): List<BaseFileBean> {
        val selroNor = LazyResolver.injectFactory<ISelroNor>()
        // Records are removed through ISelroNor before sorting, so the sort and the callback below
        // see the list after that removal.
        selroNor?.removeRecords(items)
        Logger2.debugWithTag("DocumentLoader","preHandleResultBackground isLastOpenTimeOrder = $isLastOpenOrder")
        // When isLastOpenOrder is true, the saved prefs are ignored and fixed arguments are passed
        // instead. setVolumeId clears this flag, which sends later sorts to the prefs branch.
        if (isLastOpenOrder) {
            DocumentSortHelper.sortFiles(items, 10, true)
        } else {
           if (isSdCard) {
               val sortType =  SortPrefs.getSortType(
                   MyApplication.getContext(),
                   SortRecordModeFactory.getPickerCategorySortKey(3)
               )
               val sortOrder =  SortPrefs.getSortOrder(
                   SortRecordModeFactory.getPickerCategorySortKey(3)
               )
               DocumentSortHelper.sortFiles(items, sortType, sortOrder)
           } else {
               val sortType =  SortPrefs.getSortType(
                   MyApplication.getContext(),
                   SortRecordModeFactory.getCategorySortKey(3)
               )
               val sortOrder =  SortPrefs.getSortOrder(
                   SortRecordModeFactory.getCategorySortKey(3)
               )
               DocumentSortHelper.sortFiles(items, sortType, sortOrder)
           }
        }
        val activityCallbacks = LazyResolver.injectFactory<ActivityCallbacks>()
        // The list returned is the same object that was passed in, after it is sorted and given to
        // updateList.
        activityCallbacks?.updateList(items)
        return items
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        // Column indexes follow the order of PROJECTION, so reordering PROJECTION would misread
        // every row.
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // The media store keeps date_modified in seconds, and it is turned into milliseconds here.
        // A stored 0 falls back to the file's own time, or stays 0 if that lookup returns null.
        var dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        if (dateModified == 0L) {
            Logger2.debugWithTag("DocumentLoader","dateModified is 0")
            dateModified = FileTimeUtil.getFileTimeMillis(path) ?: 0L
        }
        val msg = MediaFileWrapper(
            id,
            path,
            displayName,
            mimeType,
            size,
            dateModified,
            MediaUris.FILES_URI
        )
        // Rows with an empty path or display name are dropped. This is what lets the non-null
        // assertion on displayName further down hold.
        if (!TextUtils.isEmpty(msg.path) && !TextUtils.isEmpty(msg.displayName)) {
            // Below API 30 each row's file is checked with exists2, and rows that fail are
            // skipped.
            if (!AndroidVersionChecks.isAtLeastApi30() && !JavaFileHelper.exists2(msg)) {
                Logger2.debugWithTag("DocumentLoader","createFromCursor file not exists or isDirectory")
                return null
            }
            // DocumentFilter is consulted only when hasStorageAccess is true.
            if (hasStorageAccess && filter.shouldFilter(msg)) {
                Logger2.debugWithTag("DocumentLoader","createFromCursor filter file")
                return null
            }
            // Keyword matching is a case-insensitive substring test on the display name. For
            // example, the keyword "Rep" keeps "Q3_report.doc" and drops "notes.txt".
            if (!searchKeyword.isNullOrEmpty()) {
                val searchName = msg.displayName!!.lowercase(Locale.getDefault())
                val keyword = searchKeyword!!.lowercase(Locale.getDefault())
                return if (searchName.contains(keyword)) {
                    msg
                } else {
                    null
                }
            }
            return msg
        } else {
            Logger2.debugWithTag("DocumentLoader","createFromCursor file is empty")
            return null
        }
    }

    override fun keyOf(item: BaseFileBean): Any? {
        // The cast throws if an item is not a MediaFileWrapper.
        item as MediaFileWrapper
        return computeHashKey(item)
    }
    /**
     * Paths that differ only in letter case give the same key. An item with a null or empty path
     * is keyed by its id.
     */
    fun computeHashKey(item: MediaFileWrapper): Int? {
        val path = item.path
        return if (!path.isNullOrEmpty()) {
            path.lowercase(Locale.getDefault()).hashCode()
        } else item.id
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelection(): String {
        var mimeTypeSelection = StringBuilder()
        /**如果传递的mimeTypes是一个模糊的mimetype，采用like的模式重新搜索**/
        mimeTypes?.let {
            if(!it.contains("*/*")) {
                mimeTypeSelection.append(" AND ( ")
                var mimeTypesIn = "mime_type IN (%s) ".format(
                    it.joinToString(
                        ", ",
                        transform = { mimeType -> "'" + mimeType.replace("'", "''") + "'" }
                    )
                )
                mimeTypeSelection.append(mimeTypesIn)
                if (it.contains("application/*")) {
                    mimeTypeSelection.append(" OR ").append("mime_type LIKE 'application/%' ")
                }
                if (it.contains("text/*")) {
                    mimeTypeSelection.append(" OR ").append("mime_type LIKE 'text/%' ")
                }
                mimeTypeSelection.append(")")
            }
        }
        // The mime type condition is always present. selectionClause is prefixed with AND only
        // when it is non-empty.
        return if (TextUtils.isEmpty(selectionClause)) {
            "(mime_type <> 2)$mimeTypeSelection"
        } else {
            "$selectionClause AND (mime_type <> 2)$mimeTypeSelection"
        }
    }

    override fun getSelectionArgs2(): Array<String>? {
        return null
    }

    override fun getUri(): Uri? {
        if (getLoadUri() != null) {
            MediaUris.VIDEO_URI
        }
        return getLoadUri()
    }

    override fun getObservedUris(): Array<Uri>? {
        Logger2.warn("Not yet implemented")
        return null
    }
    /**
     * A negative argument is replaced by the stored sort type for the current key, chosen by
     * isSdCard. The sort order is then reapplied through setSortOrder.
     */
    fun setVolumeId(volumeId: Int) {
        isLastOpenOrder = false
        var volumeId = volumeId
        if (volumeId < 0) {
            volumeId = if (isSdCard) {
                SortPrefs.getSortType(
                    MyApplication.getContext(),
                    SortRecordModeFactory.getPickerCategorySortKey(
                        3
                    )
                )
            } else {
                SortPrefs.getSortType(
                    MyApplication.getContext(),
                    SortRecordModeFactory.getCategorySortKey(
                        3
                    )
                )
            }
        }
        this.volumeId = volumeId
        setSortOrder(getSortOrder())
    }
    companion object {
        /**
         * Expands the extension keys: an empty list yields all document extensions,
         * otherwise every key is kept and, except for .pdf, .ofd and .txt, its "x" variant is added too.
         */
         fun expandSearchKeys(keys: ArrayList<String>?): ArrayList<String> {
            val expandedKeys: ArrayList<String> = ArrayList<String>()
            if(keys.isNullOrEmpty()){
                expandedKeys.addAll(DocumentViewModel.DOC_EXTENSIONS)
            }else{
                // Keys are compared case-insensitively, so [".doc", ".PDF"] expands to [".doc",
                // ".docx", ".PDF"].
                keys.forEach { key ->
                    expandedKeys.add(key)
                    // .pdf, .ofd and .txt get no "x" variant
                    if (!".pdf".equals(key, true) && !".ofd".equals(key, true)
                        && !".txt".equals(key, true)
                    ) {
                        expandedKeys.add("${key}x")
                    }
                }
            }

            return expandedKeys
        }
        /**
         * createFromCursor reads these columns by position, so their order here fixes the index of
         * each one.
         */
        val PROJECTION = arrayOf(
            FileColumns._ID,
            FileColumns.DATA,
            FileColumns.DISPLAY_NAME,
            FileColumns.SIZE,
            FileColumns.DATE_MODIFIED,
            FileColumns.MIME_TYPE
        )
    }
}
