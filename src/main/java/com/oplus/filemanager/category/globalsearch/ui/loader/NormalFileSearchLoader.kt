/*
 * Searches files by display name in the media files table and returns folders first, then files,
 * each sorted by name. getSelection builds the filter from a fuzzy name clause, a hidden-file rule
 * and, on API 30 and above, the storage and size conditions. search runs the query, and
 * fillResultLists turns rows into beans through createFromCursor, which drops rows of category 512
 * that lie under ignored paths. The header and footer hooks add the card, category and "more"
 * entries around the results.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.SparseArray
import app.base.BaseFileBean
import app.base.MediaFileBean
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import app.animation.CategoryHelper
import app.compat2.StoragePathCompat as PathUtil
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FuzzySearchUtil
import com.velvatra.common.utils.RecycleBinPaths
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import java.util.Locale

open class NormalFileSearchLoader(private var showCard: Boolean = true) : GlobalSearchLoader() {

    companion object {
        private const val TAG = "GlobalSearchNormalLoader"
    }

    /**
     * The storage path and ignore list are read once, when the loader is built, and reused for
     * every row.
     */
    private var mInternalPath = PathUtil.getInternalStoragePath(MyApplication.getAppContext())
    private var mIgnoredPathByUriString = CategoryHelper.loadIgnoredPaths(MyApplication.getAppContext(), 3)

    /**
     * This returns how many header entries were added, from 0 to 2. With the card shown, init
     * needed and displayOther true, both entries are added and the result is 2.
     */
    override fun addCategoryHeader(items: ArrayList<BaseFileBean>, displayOther: Boolean): Int {
        var categoryCount = 0
        if (showCard && CommonUtil.isNeedInit()) {
            items.add(SearchResultBean2())
            categoryCount++
        }
        if (displayOther) {
            items.add(CategoryFileWrapper(2055))
            categoryCount++
        }
        return categoryCount
    }

    /**
     * A footer is added only when the count is over 5, and it carries the excess; for example, 8
     * gives a footer with 3.
     */
    override fun addMoreFooter(items: ArrayList<BaseFileBean>, categoryCount: Int, baseCount: Int) {
        if (categoryCount > 5) {
            items.add(
                MoreFileWrapper(
                    2055,
                    categoryCount - 5
                )
            )
        }
    }

    override fun createFromCursor(cursor: Cursor, mUri: Uri?): BaseFileBean? {
        // Column 1 of the projection is read as the file path.
        val path = cursor.getString(1)
        // Only paths in category 512 are checked against the ignore list; every other row always
        // becomes a MediaFileBean.
        if (FileTypeHelper.getCategoryByPath(path) == 512) {
            if (isIgnoredPath(path, mInternalPath, mIgnoredPathByUriString)) {
                return null
            }
        }
        return MediaFileBean(cursor, mUri)
    }

    override fun getUri(): Uri {
        return FileMediaHelper.filesContentUri
    }

    override fun getSelection(): String {
        val conditionSql = FuzzySearchUtil.buildFuzzySearchClause(
            mSearchKey
        )
        val builder = StringBuilder()
        // An empty search key adds no name condition, so every named row can match.
        if (!TextUtils.isEmpty(conditionSql)) {
            builder.append("_display_name").append(conditionSql).append(" AND ")
        }
        builder.append("_display_name <> ''")
        // When hidden files are shown, the recycle-bin paths are excluded instead. Otherwise any
        // path containing a "/." segment is dropped.
        if (FileVisibility.isShowHiddenFiles) {
            builder.append(RecycleBinPaths.getExcludedPathsClause())
        } else {
            builder.append(" AND _data NOT LIKE '%/.%'")
        }
        if (AndroidVersionChecks.isAtLeastApi30()) {
            // add for filter special files
            MediaStoreQuery.appendExcludedStorage(builder)
            MediaStoreQuery.appendSizeCondition(builder)
        }
        FileLogger.debugWithTag(TAG, "getSelection: $builder")
        return builder.toString()
    }

    override fun getSortOrder(): String {
        return "date_modified DESC"
    }

    override fun getProjection(): Array<String> {
        return MediaFileBean.PROJECTION
    }

    override fun search(): List<BaseFileBean> {
        val categoryList = ArrayList<BaseFileBean>()
        val foldersList = ArrayList<BaseFileBean>()
        val filesList = ArrayList<BaseFileBean>()
        val context = context
        // Any Throwable is logged, and the method returns whatever categoryList holds, which stays
        // empty if the failure happens before the lists are merged.
        try {
            context.contentResolver.query(getUri(), getProjection(), getSelection(), null, getSortOrder()).use { cursor ->
                if (cursor == null) {
                    FileLogger.errorWithTag(TAG, "search cursor null, return")
                    return categoryList
                }
                if (!isCancelled) {
                    fillResultLists(cursor, foldersList, filesList)
                }
            }
            // Name sorting replaces the date_modified order from the query, and folders always
            // come before files.
            SortHelper.sortByName(foldersList)
            SortHelper.sortByName(filesList)
            categoryList.addAll(foldersList)
            categoryList.addAll(filesList)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(TAG, "search error", e)
        }
        return categoryList
    }

    fun fillResultLists(
        cursor: Cursor?,
        foldersList: MutableList<BaseFileBean>,
        filesList: MutableList<BaseFileBean>
    ) {
        // Cancellation is checked on every row, so a cancel partway through leaves the lists
        // partly filled.
        while (cursor != null && cursor.moveToNext() && !isCancelled) {
            val item = createFromCursor(cursor, getUri())

            // skip rows that could not be read or whose file no longer exists
            if (item == null || !isFileExit(item)) {
                continue
            }

            if (item.isFolder()) {
                foldersList.add(item)
            } else {
                filesList.add(item)
            }
        }
    }

    /**
     * The check matches case-insensitively, and a path counts as ignored if it contains
     * storagePath plus any ignore-list entry. For example, a storage path of "/storage/emulated/0"
     * and an entry of "/Foo" match any path containing "/storage/emulated/0/foo". An empty or null
     * path is treated as ignored.
     */
    fun isIgnoredPath(
        path: String?,
        storagePath: String?,
        ignoredPathByUriString: SparseArray<*>?
    ): Boolean {
        if (TextUtils.isEmpty(path)) {
            FileLogger.warnWithTag(TAG, "isIgnoredPath path is empty")
            return true
        }

        if (ignoredPathByUriString != null) {
            val length = ignoredPathByUriString.size()
            for (i in 0 until length) {
                val ignoredPath = storagePath + ignoredPathByUriString[i].toString()
                if (path?.lowercase(Locale.getDefault())
                        ?.contains(ignoredPath.lowercase(Locale.getDefault())) == true
                ) {
                    FileLogger.verboseWithTag(TAG, "isIgnoredPath path = $path")
                    return true
                }
            }
        }
        return false
    }

    override fun isSupportSpecialAllTab(): Boolean {
        return true
    }
}
