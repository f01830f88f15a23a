/*
 * Loads document files from a caller-given MediaStore URI. The selection is built once, from a
 * display-name condition, a mime type list or an extension, plus a volume restriction when the
 * feature filter is off. prepareQuery refreshes the DocumentFilter options and the filter flag on
 * the first load only. createFromCursor then drops hidden, empty, missing and filtered rows, and
 * when a keyword is set, names that do not contain it ignoring case. setSortType resolves a
 * negative value from saved preferences and stores the derived sort order in the base class.
 */
package com.oplus.fileservice.filelist.loader

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.animation.MediaUris
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.category2.FileListHelper
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.category.document.ui.DocumentFilter
import data.MediaFileWrapper
import java.util.Locale

internal class WebDocumentLoader(
    context: Context,
    uri: Uri?,
    displayName: String?,
    displayNameCondition: Int,
    extension: String?,
    mimeType: ArrayList<String>?
) : BaseUriLoader(context) {
    companion object {
        private const val TAG = "WebDocumentLoader"
        /**
         * Six columns; createFromCursor reads them by the indices 0 to 5.
         */
        private val PROJECTION: Array<String> = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "_size",
            "date_modified",
            "mime_type"
        )
    }

    private val extension = extension
    private val mimeType = mimeType
    private val displayName = displayName
    private val displayNameCondition = displayNameCondition
    /**
     * Read at construction by buildSelection, then refreshed on the first prepareQuery. Because
     * the selection is not rebuilt, the refresh only changes filtering in createFromCursor.
     */
    private var isApplyFilter = FeatureUtils.isEnabled()
    private var sortType = -1
    private var selection = ""
    private var isFirstLoad = true
    /**
     * Used as the substring in the _data LIKE clause on API 30+.
     */
    private val storagePath: String? = VolumeEnvironment.resolveExternalSdDir(
        MyApplication.getContext()
    )

    /**
     * When non-empty, rows whose display name does not contain it, ignoring case, are dropped.
     */
    private var mKeyWord: String? = null
    private var mDocumentFilter: DocumentFilter? = null

    /**
     * 构造函数.
     * @param context Context
     * @param uri Uri
     * @param displayName String
     * @param displayNameCondition Int
     * @param extension String
     * @param mimeType ArrayList[String]
     */
    init {
        // setUri comes before initLoader, since initLoader stores getUri(), which returns
        // currentUri().
        setUri(uri)
        initLoader()
        buildSelection()
        sortType = 0
        mDocumentFilter = DocumentFilter()
    }

    private  fun buildSelection() {
        val sb = StringBuilder()

        val listHelper = Injector.injectFactory<FileListHelper>()
        // condition 0: select by display name or mime types, otherwise by extension
        if (displayNameCondition == 0) {
            if (TextUtils.isEmpty(displayName)) {
                sb.append(listHelper?.buildSummary(listHelper.filterHidden(mimeType)))
            } else {
                sb.append(displayName)
            }
        } else if (extension != null) {
            val list = ArrayList<String>()
            val newExtension = extension.lowercase(Locale.getDefault())
            list.add(".$newExtension")
            sb.append(listHelper?.buildSummary(listHelper.filterHidden(list)))
        }

        // " AND " is added only when a clause already exists. Below API 30 the query is limited to
        // the volume names external_primary or external; from API 30 on, _data must contain
        // storagePath.
        if (!isApplyFilter) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" AND ")
            }
            if (!AndroidVersionChecks.isAtLeastApi30()) {
                sb.append(" ( ")
                    .append("volume_name")
                    .append(" = ")
                    .append("'" + "external_primary" + "'")
                    .append(" or ")
                    .append("volume_name")
                    .append(" = ")
                    .append("'" + "external" + "'")
                    .append(" ) ")
            } else {
                sb.append("_data LIKE '%").append(storagePath).append("%'")
            }
        }
        selection = sb.toString()
    }

    override fun getUris(): Array<Uri>? {
        FileLogger.logMessage("Not yet implemented")
        return null
    }

    override fun getProjection(): Array<String> {
        return PROJECTION
    }

    override fun getSelection(): String {
        return selection
    }

    override fun getSortOrder(): String {
        return sortOrderFor(sortType)
    }

    /**
     * Returns the URI set through the constructor; if it is null, loadInBackground runs no query.
     */
    override fun getUri(): Uri? {
        if (currentUri() != null) {
            MediaUris.VIDEO_URI
        }
        return currentUri()
    }

    override fun getSelectionArgs(): Array<String>? {
        return null
    }

    override fun prepareQuery() {
        super.prepareQuery()
        // Done only once, so later loads keep the filter options and flag from the first one.
        if (isFirstLoad) {
            mDocumentFilter?.updateFilterOptions(sortType)
            isApplyFilter = FeatureUtils.isEnabled()
            isFirstLoad = false
        }
    }

    override fun sortItems(list: MutableList<BaseFileBean?>): MutableList<BaseFileBean?> {
        // Types 7 and 9 keep the order from the query; all others are re-sorted in memory.
        if (sortType != 9 && sortType != 7) {
            SortHelper.sortFilesByCategory(list as MutableList<BaseFileBean>, sortType, 32, true)
        }
        return list
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): MediaFileWrapper? {
        val id = cursor.getInt(0)
        val path = cursor.getString(1)
        val displayName = cursor.getString(2)
        val size = cursor.getLong(3)
        // Seconds become milliseconds; a zero falls back to the file's own time, or to 0.
        var dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5)
        if (dateModified == 0L) {
            FileLogger.d(TAG, "dateModified is 0")
            val timeMillis: Long = FileTimeUtil.getFileTimeMillis(path) ?: 0L
            dateModified = timeMillis
        }

        if (!FileVisibility.isShowHiddenFiles() && displayName != null && displayName.startsWith(".")) {
            FileLogger.d(TAG, "ignore hidden object: $displayName")
            return null
        }
        val item = MediaFileWrapper(
            id, path, displayName,
            mimeType, size, dateModified, MediaUris.FILES_URI
        )
        if (TextUtils.isEmpty(item.path) || TextUtils.isEmpty(item.displayName)) {
            FileLogger.d(TAG, "createFromCursor file is empty")
            return null
        }
        // The existence check runs only below API 30.
        if (!AndroidVersionChecks.isAtLeastApi30() && !JavaFileHelper.exists2(item)) {
            FileLogger.d(TAG, "createFromCursor file not exists or isDirectory")
            return null
        }

        // Filtering runs only when the flag is on and a DocumentFilter exists and rejects the
        // item.
        if (isApplyFilter && mDocumentFilter?.shouldFilter(item) == true) {
            FileLogger.d(TAG, "createFromCursor filter file")
            return null
        }

        //判断搜索框的文件名是否符合,不符合返回null
        if (mKeyWord != null && mKeyWord!!.isNotEmpty()) {
            // For example, keyword "Rep" keeps "annual_report.docx", because "rep" is found in the
            // lowercased name.
            if (!item.displayName!!.lowercase(Locale.getDefault()).contains(mKeyWord!!.lowercase(Locale.getDefault()))) {
                return null
            }
        }

        return item
    }

    /**
     * 设置排序类型.
     * @param sortType 排序类型
     */
    fun setSortType(sortType: Int) {
        // A negative type is read from SortPrefs under the category key for 3. The derived order,
        // for example "_size DESC" for 7, is then stored through setSortOrder.
        this.sortType = if (sortType < 0) {
            SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getCategorySortKey(3))
        } else {
            sortType
        }
        setSortOrder(getSortOrder())
    }
}
