/*
 * Loads media-file rows in the background from a content provider, limited to fixed public folders
 * under a volume root, and turns each row into a DFMMediaFile that is held both in a list and in a
 * map keyed by id. loadInBackground chooses a full query or a query capped at 1000 rows (plus a
 * total count), depending on setPartialLoad. Each result passes through deliverResult and
 * applyResult, which cache it in lastResult and pass it on only while the loader is started.
 * onStartLoading redelivers a non-empty cached result and reloads when content has changed or
 * nothing useful is cached. onReset cancels the load, drops the cache and unregisters the
 * observer.
 */
package com.oplus.filemanager.valmenia.dfm

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.mtp.MtpConstants
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import app.animation.VolumeEnvironment
import app.base.AsyncCursorLoader
import app.base.ContentObservers
import app.base.DFMMediaFile
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.closeQuietly
import com.oplus.filemanager.dfm.DFMManager
import java.io.File

class DfmUriLoader(context: Context) : AsyncCursorLoader(context) {

    /* ===============================================================
     *  1. 成员变量
     * =============================================================*/

    private var uri: Uri? = null
    /**
     * projection, selection and sortOrder are rewritten by every load before each query, so they
     * always describe the most recent query.
     */
    private var projection: Array<String>? = null
    private var selectionArgs: Array<String>? = null
    private var selection: String? = null
    private var sortOrder: String? = null
    /**
     * Holds the last result accepted while not reset, including a null one; onStartLoading reuses
     * it and onReset clears it.
     */
    private var lastResult: DFMUriResult? = null
    /**
     * onReset unregisters this observer when it is non-null.
     */
    private var contentObserver: ContentObservers.ContentObserver2? = null
    /**
     * When true, onStartLoading returns without delivering or loading anything.
     */
    private var abandoned = false
    /**
     * Selects loadPartialData instead of loadAllData in loadInBackground.
     */
    private var partialLoad = false

    /* ===============================================================
     *  2. 内部数据结构（Kotlin data 类）
     * =============================================================*/

    data class DFMUriResult(
        val resultList: MutableList<DFMMediaFile>,
        val resultMap: HashMap<Int, DFMMediaFile>,
        val partialData: Boolean,
        val totalCount: Int,
        val loadAgain: Boolean,
    )

    companion object {

        private const val TAG = "DFMUriLoader"

        /** 默认查询字段 */
        private val DEFAULT_PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE,
        )

        /** 需要扫描的根目录 */
        private val SCAN_DIRECTORIES = listOf(
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_RECORDINGS,
        )
    }

    /** DFM 媒体库的文件 Uri */
    private fun getFilesUri(): Uri? =
        Uri.parse("content://com.oplus.dfs.mediaprovider/files")


    /**
     * readItem reads columns by position 0 to 5, so this array's order must stay in step with
     * those indexes.
     */
    private fun getProjectionColumns(): Array<String> = DEFAULT_PROJECTION

    /**
     * Produces the path clause, then the format clause, joined by AND, for example "(_data like
     * '<root>/DCIM/%' OR ...) AND (format != ...)", with a hidden-file clause added when hidden
     * files are not shown.
     */
    private fun getSelectionString(): String {
        val sb = StringBuilder()
        appendDataPathFilter(sb)
        appendFormatFilter(sb)
        return sb.toString()
    }

    private fun getSortOrderString(): String? = buildSortOrder()

    /**
     * Used as the map key, so rows with the same id leave only the last one in the map while the
     * list keeps both.
     */
    fun getItemId(dfmMediaFile: DFMMediaFile): Int {
        return dfmMediaFile.id
    }

    /**
     * 只匹配扫描目录下的文件，各目录条件之间用 OR 连接。
     */
    private fun appendDataPathFilter(sb: StringBuilder) {
        // The root plus separator, followed by "<dir>/%", matches files at any depth under each
        // folder; the values are placed straight into the SQL text rather than bound as arguments.
        val base = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext()) + File.separator
        val dirs = SCAN_DIRECTORIES
        // The index of the last folder, so " OR " is written only between terms: seven folders
        // give six ORs.
        val last = dirs.size - 1

        // Empty when called from getSelectionString, so no leading AND is written here.
        if (sb.isNotEmpty()) sb.append(" AND ")
        sb.append("(")
        dirs.forEachIndexed { idx, dir ->
            sb.append("_data like '$base$dir/%'")
            if (idx < last) sb.append(" OR ")
        }
        sb.append(")")
    }

    /**
     * 排除目录项；不显示隐藏文件时再排除隐藏文件。
     */
    private fun appendFormatFilter(sb: StringBuilder) {
        if (sb.isNotEmpty()) sb.append(" AND ")
        // Rows with the MTP association format are folders, so only file rows remain.
        sb.append("(format != ${MtpConstants.FORMAT_ASSOCIATION})")

        if (!FileVisibility.instance.isShowHiddenFiles) {
            sb.append(" AND ")
            // Matches any path segment that starts with a dot, so files inside hidden folders are
            // dropped as well as hidden files.
            sb.append("(_data NOT LIKE '%/.%')")
        }
    }

    override fun deliverResult(data: Any?) {
        // Any data that is not a DFMUriResult is treated as null.
        applyResult(data as? DFMUriResult)

    }

    override fun forceLoad() {
        // Exceptions thrown while starting the load are logged and not passed on to the caller.
        runCatching {
            super.forceLoad()
        }.onFailure { e ->
            FileLogger.errorWithTag(TAG, "forceLoad ${e.message}")
        }
    }

    /**
     * 读取游标当前行，相对路径或文件名为空时返回 null。
     */
    fun readItem(cursor: Cursor): DFMMediaFile? {
        // Column indexes follow DEFAULT_PROJECTION; a cursor with fewer columns throws, and
        // fillFromCursor then skips the row.
        val id = cursor.getInt(0)
        val relativePath = cursor.getString(1)
        val fileName = cursor.getString(2)

        // 只接受完整路径
        if (relativePath.isNullOrEmpty() || fileName.isNullOrEmpty()) return null

        // Plain concatenation, for example "DCIM/Camera/" + "a.jpg" gives "DCIM/Camera/a.jpg", so
        // the relative path is expected to end with a separator.
        val path = relativePath + fileName
        val size = cursor.getLong(3)
        // The column holds seconds and is converted to milliseconds: 1000 becomes 1000000.
        val dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5).orEmpty()

        return DFMMediaFile(id, path, fileName, mimeType, size, dateModified).apply {
            // A zero time falls back to FileTimeUtil for the path, and to 0 when that returns
            // null.
            if (dateModified == 0L) {
                FileLogger.debugWithTag(TAG, "dateModified is 0")
                this.dateModified = FileTimeUtil.getFileTimeMillis(path) ?: 0L
            }
        }
    }

    private fun applyResult(result: DFMUriResult?) {
        // After a reset, a late result is neither cached nor delivered; its list and map are
        // emptied instead.
        if (mReset) {
            if (result == null) return
            (result.resultList as? ArrayList)?.clear()
            (result.resultMap as? HashMap)?.clear()
            return
        }
        lastResult = result

        // While stopped, the result is only cached, and onStartLoading delivers it later.
        if (mStarted) {
            super.deliverResult(result)
        }
    }

    /**
     * 逐行读取游标写入 map 和 list，单行读取失败时跳过。
     */
    fun fillFromCursor(
        cursor: Cursor?,
        resultMap: HashMap<Int, DFMMediaFile>,
        resultList: ArrayList<DFMMediaFile>
    ) {
        // A null cursor leaves both collections untouched.
        cursor ?: return
        while (cursor.moveToNext()) {
            // A failure on one row is swallowed, so that row is skipped and the loop goes on to
            // the next.
            runCatching {
                readItem(cursor)?.also { media ->
                    resultMap[getItemId(media)] = media
                    resultList.add(media)
                }
            }
        }
    }

    override fun onReset() {
        super.onReset()
        // Cancels any running load before the cache is dropped, so a late delivery meets mReset
        // and is discarded.
        onStopLoading()
        lastResult = null
        contentObserver?.let { observer ->
            runCatching {
                context.contentResolver?.unregisterContentObserver(observer)
            }.onFailure {
                FileLogger.errorWithTag(TAG, "unregisterContentObserver exception")
            }
        }
    }

    override fun onStartLoading() {
        if (abandoned) return
        val currentSize = lastResult?.resultList?.size ?: 0
        if (currentSize > 0) {
            // Shows the cached data at once, even if a reload follows below.
            applyResult(lastResult)


        }
        // takeContentChanged is evaluated first and so always consumes the change flag; a
        // non-empty cache with no changes is only redelivered.
        if (takeContentChanged() || lastResult == null || currentSize == 0) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    /* ===============================================================
     *  3. 核心加载入口（后台线程）
     * =============================================================*/

    override fun loadInBackground(): DFMUriResult? {
        // Returning null before the remote side is ready caches null, so the next onStartLoading
        // tries again.
        if (!DFMManager.remoteFileReady.get()) return null
        uri = getFilesUri() ?: return null
        val cr = context.contentResolver
        // The client is closed by whichever load method runs.
        val client = cr.acquireUnstableContentProviderClient(uri!!)
        if (client == null) {
            FileLogger.errorWithTag(TAG, "loadInBackground() client is null")
            return null
        }
        return if (partialLoad) loadPartialData(client) else loadAllData(client)
    }

    /**
     * 全量加载。
     */
    fun loadAllData(client: ContentProviderClient): DFMUriResult? {
        var cursor: Cursor? = null
        val list = ArrayList<DFMMediaFile>()
        val map = HashMap<Int, DFMMediaFile>()
        uri = getFilesUri()
        FileLogger.debugWithTag(TAG, "loadAllData uri $uri")
        if (uri == null) return null
        // Stays -1 when the query fails or returns no cursor, unlike 0, which means a real empty
        // result.
        var total = -1
        // Any failure is logged, and a result is still built from whatever rows were filled before
        // it.
        runCatching {
            projection = getProjectionColumns()
            selection = getSelectionString()
            sortOrder = getSortOrderString()
            val config = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                // Without a sort string the provider's own order is used.
                sortOrder?.let { putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, it) }
            }

            val queryTime = StorageUtils.measureTime {
                cursor = client.query(uri!!, projection, config, null)
            }
            FileLogger.debugWithTag(
                TAG,
                "loadAllData query all data ${cursor?.count} time $queryTime ms"
            )

            cursor?.let {
                total = it.count
            }
            val fillTime = StorageUtils.measureTime {
                fillFromCursor(cursor, map, list)
            }
            FileLogger.debugWithTag(TAG, "loadAllData query all get data time $fillTime ms")

        }.onFailure { e ->
            FileLogger.errorWithTag(TAG, "loadAllData ${e.message}")
        }

        // Closing happens after runCatching, so it also runs when the query or fill failed.
        cursor?.closeQuietly()
        client.closeQuietly()
        return DFMUriResult(
            resultList = list,
            resultMap = map,
            partialData = false,
            totalCount = total,
            loadAgain = false
        )
    }

    /**
     * 分页加载：先统计总数，再取前 1000 条。
     */
    fun loadPartialData(client: ContentProviderClient): DFMUriResult? {
        var cursor: Cursor? = null
        val list = ArrayList<DFMMediaFile>()
        val map = HashMap<Int, DFMMediaFile>()

        uri = getFilesUri()
        FileLogger.debugWithTag(TAG, "loadPartialData uri $uri ")
        if (uri == null) return null
        var needReload = false
        var totalCount: Int = -1

        runCatching {
            // 1. 计数
            projection = arrayOf(MediaStore.Files.FileColumns._ID)
            selection = getSelectionString()
            // The count query uses only _ID, has no sort and no limit, so the cursor count is the
            // total number of matching rows.
            var queryTime = StorageUtils.measureTime {
                cursor = client.query(uri!!, projection, selection, null, null)
            }
            // A null cursor counts as 0 rows.
            totalCount = cursor?.count ?: 0
            cursor?.close()
            FileLogger.debugWithTag(
                TAG,
                "loadPartialData query item count $totalCount time $queryTime ms"
            )
            // 2. 分页数据
            projection = getProjectionColumns()
            selection = getSelectionString()
            sortOrder = getSortOrderString()
            val config = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                // This cap matches the 1000 threshold in needReload below.
                putInt(ContentResolver.QUERY_ARG_LIMIT, 1000)
                sortOrder?.let { putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, it) }
            }
            queryTime = StorageUtils.measureTime {
                cursor = client.query(uri!!, projection, config, null)
            }
            // Reload is needed only when more than 1000 rows exist and the page did not return
            // them all. For example, a total of 2500 with a page of 1000 gives loadAgain true and
            // partialData true. A total of 800 gives loadAgain false, and the page already holds
            // everything.
            needReload = (totalCount > 1000 && (totalCount != cursor?.count))

            FileLogger.debugWithTag(
                TAG,
                "loadPartialData query partial data ${cursor?.count} time $queryTime ms"
            )
            val fillTime = StorageUtils.measureTime {
                fillFromCursor(cursor, map, list)
            }
            FileLogger.debugWithTag(TAG, "loadPartialData get partial data time $fillTime ms")
        }.onFailure { e ->
            FileLogger.errorWithTag(TAG, "loadPartialData ${e.message}")
        }

        cursor?.closeQuietly()
        client.closeQuietly()
        // needReload fills both partialData and loadAgain.
        return DFMUriResult(list, map, needReload, totalCount, needReload)
    }

    fun buildSortOrder(): String? {
        // The sort settings are read for the default category key on every load, so a change
        // applies at the next query.
        val key = SortRecordModeFactory.getDefaultCategoryKey()
        val sortAsc = SortPrefs.getSortOrder(key)
        val sortType = SortPrefs.getSortType(MyApplication.getAppContext(), key)
        FileLogger.debugWithTag(TAG, "getOrderWithType sort $sortType isDesc $sortAsc")

        // Type 7 sorts by _size and type 9 by date_modified, with DESC when the stored order flag
        // is true; any other type yields null, so no sort argument is sent.
        return when (sortType) {
            7 -> if (sortAsc) "_size DESC" else "_size ASC"
            9 -> if (sortAsc) "date_modified DESC" else "date_modified ASC"
            else -> null
        }
    }

    /**
     * Read only in loadInBackground, so a change takes effect at the next load.
     */
    fun setPartialLoad(partialLoad: Boolean) {
        this.partialLoad = partialLoad

    }
}
