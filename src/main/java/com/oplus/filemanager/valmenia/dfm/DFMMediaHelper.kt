/*
 * Queries the multi-device (DFM) media provider for two things: the number of files in a category
 * tab, and file records matching given relative paths and names. queryItemCount picks a provider
 * URI for the tab. buildSelection then joins a category clause, a public-directory clause and a
 * format clause into one WHERE string. queryItemsByPath ORs together path and name pairs against
 * the files URI and maps each cursor row through cursorToItem, relying on mediaProjection's column
 * order. Both queries run synchronously on the content resolver, log their elapsed time, turn
 * exceptions into a log line and close the cursor.
 */
package com.oplus.filemanager.valmenia.dfm

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.closeQuietly
import app.category2.FileListHelper
import app.animation.CategoryHelper
import app.animation.VolumeEnvironment
import java.io.File
import app.base.DFMMediaFile
import app.compat2.MediaStoreQuery
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory

/**
 * DFM 多端协同媒体库数据库操作辅助类
 * @param context 应用上下文
 */

class DFMMediaHelper(private val context: Context) {
    /** 多端协同分类页面查询数据库列 */
    private val mediaProjection = arrayOf(
        // 数据库中唯一标识ID
        MediaStore.Files.FileColumns._ID,
        // 相对路径与文件名，拼接为文件路径
        MediaStore.Files.FileColumns.RELATIVE_PATH,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.Files.FileColumns.MIME_TYPE,
    )

    /**
     * 分类过滤时过滤多端所属的公有目录
     */
    private fun appendPublicDirFilter(selectionCondition: StringBuilder, tabPosition: Int) {
        // Tab 3 skips the directory restriction; every other tab limits rows to files under the
        // public directories of the root returned by resolveExternalSdDir.
        if (tabPosition == 3) return
        val dirPrefix = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext()) + File.separator
        val lastIndex = publicDirectories.size - 1
        // AND is added only when a category clause already precedes it, so a selection never
        // starts with AND.
        if (selectionCondition.isNotEmpty()) {
            selectionCondition.append(" AND ")
        }
        // Example: with prefix /root/ this yields (DATA like '/root/DCIM/%' OR ... OR DATA like
        // '/root/Recordings/%'); the parentheses keep the ORs from binding to earlier AND terms.
        selectionCondition.append("(")
        publicDirectories.forEachIndexed { index, dir ->
            selectionCondition.append("${MediaStore.Files.FileColumns.DATA} like '$dirPrefix$dir/%'")
            if (index < lastIndex) {
                selectionCondition.append(" OR ")
            }
        }
        selectionCondition.append(")")
    }

    /**
     * 分类过滤时过滤掉 format 为 12289 的记录
     */
    private fun appendFormatFilter(selectionCondition: StringBuilder, tabPosition: Int) {
        // Tabs 1 to 3 query the image, video and audio URIs, so this exclusion is added only for
        // tab 0 and tabs 4 and above.
        if (tabPosition in 1..3) return
        if (selectionCondition.isNotEmpty()) {
            selectionCondition.append(" AND ")
        }
        val formatFilter = "(${MediaStore.Files.FileColumns.FORMAT} != 12289)"
        selectionCondition.append(formatFilter)
    }

    /**
     * 获取文件类型的查询条件
     * @return 格式化后的查询条件字符串
     */
    private fun getFileTypeSelection(): String {
        return MediaStoreQuery.getMediaStoreSql(16, ArrayList())
    }

    /**
     * 获取文件路径选择条件
     * @param dataPathList 文件路径列表
     * @return 格式化后的路径查询条件
     * @Description 例如 dataPathList=[Pair("Download/","load.png")]
     * buildPathSelection(dataPathList) =(relative_path = 'Download/' AND _display_name = 'load.png')
     * 例如 dataPathList=[Pair("Download/","load.png"), Pair("Downloading/","aa.zip")]
     * buildPathSelection(dataPathList) =(relative_path = 'Download/' AND _display_name = 'load.png')
     * OR (relative_path = 'Downloading/' AND _display_name = 'aa.zip')
     */
    private fun buildPathSelection(dataPathList: ArrayList<Pair<String?, String?>>): String {
        // An empty list returns an empty selection, while a non-empty list whose entries all lack
        // a path returns 1 = 0 further down.
        if (dataPathList.isEmpty()) return ""
        val pathBuilder = StringBuilder()
        var selectCount = 0
        dataPathList.forEach { data ->
            // 单引号转义，避免破坏 SQL 语句
            val prefixPath = data.first?.replace("'", "''")
            val fileName = data.second?.replace("'", "''")
            // Entries with a null or empty relative path are skipped; a null file name is still
            // used and is rendered by the template as the text null.
            if (!prefixPath.isNullOrEmpty()) {
                // 多个条件之间以 OR 连接
                if (selectCount > 0) {
                    pathBuilder.append(" OR ")
                }
                pathBuilder.append("(${MediaStore.Files.FileColumns.RELATIVE_PATH}")
                pathBuilder.append(" = '$prefixPath'")
                pathBuilder.append(" AND ")
                pathBuilder.append("${MediaStore.Files.FileColumns.DISPLAY_NAME}")
                pathBuilder.append(" = '$fileName')")
                selectCount++
            }
        }
        // When every pair was skipped, this always-false clause keeps the query from running
        // without a path restriction.
        if (selectCount == 0) return "1 = 0"
        return pathBuilder.toString()
    }

    /**
     * 获取音频类型的数据库查询语句
     * @return Sql查询语句
     */
    private fun getAudioSelection(): String {
        return CategoryHelper.getAudioFilterCondition(MyApplication.getContext())
    }

    /**
     * 获取压缩文件组合数据库查询语句
     * @return 组合数据库查询语句
     */
    private fun getCompressedSelection(): String {
        return MediaStoreQuery.getMediaStoreSql(
            32, arrayListOf(
                "rar",
                "zip",
                "ozip",
                "7z",
                "jar"
            )
        )
    }

    /**
     * 获取文档视图的数据库过滤Sql
     * @return 获取文档视图的数据库过滤Sql
     */
    private fun getDocumentSelection(): String {
        // Resolved on demand; when no helper is available, both branches fall back to an empty
        // selection.
        val fileListHelper: FileListHelper? = LazyResolver.injectFactory<FileListHelper>()
        val extList = ArrayList<String>()
        extList.add(".doc")
        extList.add(".xls")
        extList.add(".ppt")
        extList.add(".pdf")
        extList.add(".ofd")
        extList.add(".iwork")
        extList.add(".xmind")
        extList.add(".visio")
        extList.add(".txt")
        extList.add(".cad")
        extList.add(".psd")
        extList.add(".ai")
        extList.add(".md")
        // A nonzero mode indexes extList one-based: for example, 3 selects .ppt at index 2, and 13
        // selects .md.
        val documentMode = SortPrefs.getDocSort(SortRecordModeFactory.getDefaultCategoryKey())
        // 模式为 0 时不按扩展名过滤，否则按所选扩展名过滤
        return if (documentMode == 0) {
            // In mode 0, the selection is whatever getRootPath returns, and it is logged when not
            // null.
            fileListHelper?.getRootPath(
                MyApplication.getContext()
            )?.also {
                FileLogger.debugWithTag(TAG, "getDocumentSelection: $it")
            } ?: ""
        } else {
            // The single chosen extension passes through filterHidden, and the result through
            // buildSummary, to form the SQL clause.
            val selectedList = extList[documentMode - 1]
            val docList = fileListHelper?.filterHidden(arrayListOf(selectedList)) ?: ArrayList<Any?>()
            fileListHelper?.buildSummary(docList) ?: ""
        }
    }

    /**
     * 获取非设计文件查询拼接Sql
     * @return 非设计文件查询拼接Sql
     */
    private fun getNonDesignFileSelection(): String {
        // The four != tests are ANDed together; in SQL a row with a NULL MIME type fails every !=
        // comparison, so it is excluded as well.
        return ("((${MediaStore.Files.FileColumns.MIME_TYPE} != 'image/x-photoshop') AND "
                + "(${MediaStore.Files.FileColumns.MIME_TYPE} != 'image/vnd.dxf') AND "
                + "(${MediaStore.Files.FileColumns.MIME_TYPE} != 'image/x-dwg') AND "
                + "(${MediaStore.Files.FileColumns.MIME_TYPE} != 'image/x-dxf'))")
    }

    /***
     * 将游标数据收集到ArrayList集合中
     */
    private fun collectItems(cursor: Cursor?, itemList: ArrayList<DFMMediaFile>) {
        cursor?.let {
            // runCatching wraps each row, so a row that throws while being read is dropped and the
            // loop continues; rows that cursorToItem maps to null are dropped too.
            while (it.moveToNext()) runCatching {
                cursorToItem(it)?.let { item -> itemList.add(item) }
            }
        }
    }

    /**
     * 将游标数据转换为DFMMediaFile实体对象
     * @param cursor 游标
     * @return [DFMMediaFile] 文件实体类
     */
    private fun cursorToItem(cursor: Cursor): DFMMediaFile? {
        // Indexes follow mediaProjection: 0 _ID, 1 RELATIVE_PATH, 2 DISPLAY_NAME, 3 SIZE, 4
        // DATE_MODIFIED, 5 MIME_TYPE; reordering the projection requires changing these reads.
        val id = cursor.getInt(0)
        val relativePath = cursor.getString(1)
        val displayName = cursor.getString(2)

        if (relativePath.isNullOrEmpty() || displayName.isNullOrEmpty()) {
            return null
        }
        // The relative path ends with a separator, so Download/ plus load.png gives
        // Download/load.png, with no volume root in front.
        val path = "$relativePath$displayName"
        val size = cursor.getLong(3)
        // DATE_MODIFIED is stored in seconds, so it is scaled to milliseconds; for example, 1000
        // becomes 1000000.
        val dateModified = cursor.getLong(4) * 1000
        val mimeType = cursor.getString(5) ?: ""
        val dfsMediaFile =
            DFMMediaFile(
                valeId = id,
                valuePath = path,
                valueDisplayName = displayName,
                valueMimeType = mimeType,
                valueSize = size,
                valueDateModified = dateModified
            )
        // 兼容数据库中dateModified为0的情况
        if (dfsMediaFile.dateModified == 0L) {
            FileLogger.debugWithTag(TAG, "dateModified is 0")
            // 从文件本身读取修改时间
            dfsMediaFile.dateModified = FileTimeUtil.getFileTimeMillis(dfsMediaFile.path) ?: 0L
        }
        return dfsMediaFile
    }

    /**
     * 由分类tab页签位置获取分类DFM 对应的数据路径Uri
     * @param tabPosition : 分类 tab 逻辑位置
     * @return [Uri]
     */
    private fun getContentUri(tabPosition: Int): Uri {
        // Tabs 1 to 3 get dedicated URIs; every other value, including 0 and negative numbers,
        // uses the files URI.
        val uriString = when(tabPosition) {
            1 ->  "content://com.oplus.dfs.mediaprovider/image"
            2 ->  "content://com.oplus.dfs.mediaprovider/video"
            3 ->  "content://com.oplus.dfs.mediaprovider/audio"
            else -> "content://com.oplus.dfs.mediaprovider/files"
        }
        return Uri.parse(uriString)
    }
    /**
     * 通过相对路径和文件名查询文件实体类
     * @param dataPathList: 文件集合
     * @return [ArrayList] 集合形式DFM文件类型
     */
    fun queryItemsByPath(dataPathList: ArrayList<Pair<String?, String?>>): ArrayList<DFMMediaFile> {
        val itemList = ArrayList<DFMMediaFile>()
        // Path lookups always use the files URI, whatever the category.
        val uri = Uri.parse("content://com.oplus.dfs.mediaprovider/files")
        var cursor: Cursor? = null
        try {
            val startTime = System.currentTimeMillis()
            cursor = context.contentResolver.query(
                uri,
                mediaProjection,
                buildPathSelection(dataPathList),
                null,
                null
            )
            val spend = System.currentTimeMillis() - startTime

            // A count of -1 in this log means the provider returned no cursor.
            FileLogger.debugWithTag(TAG, "queryDataByPath tabPosition itemCount ${cursor?.count ?: -1} spend $spend ms")
            collectItems(cursor, itemList)
        } catch (e: Exception) {
            // On failure, whatever items were collected before the exception are returned; callers
            // get no error signal.
            FileLogger.errorWithTag(TAG, "queryItemCountIO $e")
        } finally {
            cursor?.closeQuietly()
        }
        return itemList
    }

    /**
     * 由分类tab页签位置获取该分类的文件数量，不能运行在UI主线程
     * @param tabPosition : 分类 tab 逻辑位置
     * @return [Int]
     */
    fun queryItemCount(tabPosition: Int): Int {
        // itemCount stays -1 if the query throws or returns no cursor, so callers can tell a
        // failure from an empty result of 0.
        val uri = getContentUri(tabPosition) ?: return -1
        var cursor: Cursor? = null
        var itemCount = -1
        try {
            val startTime = System.currentTimeMillis()
            cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Files.FileColumns._ID),
                buildSelection(tabPosition),
                null,
                null
            )
            cursor?.let {
                itemCount = it.count
            }
            val spend = System.currentTimeMillis() - startTime
            FileLogger.debugWithTag(TAG, "queryItemCountIO tabPosition $tabPosition itemCount $itemCount spend $spend ms")
            cursor?.close()
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "queryItemCountIO $e")
        } finally {
            cursor?.closeQuietly()
        }
        return itemCount
    }

    /**
     * 由分tab页签获取DFM查询数据库selection字段语句
     * @param tabPosition : 分类 tab 逻辑位置
     * @return [String]
     */
    private fun buildSelection(tabPosition: Int): String {
        // 获取文件类型的数据库查询语句
        val fileSelection = when (tabPosition) {
            // Tab 1 uses the non-design image clause, 3 audio, 4 documents, 5 the type-16 query
            // and 6 archives; tab 2 and any other tab start with no category clause.
            3 -> getAudioSelection()
            4 -> getDocumentSelection()
            5 -> getFileTypeSelection()
            // 图片分类排除设计类文件
            1 -> getNonDesignFileSelection()
            6 -> getCompressedSelection()
            else -> null
        }
        // Example: tab 6 gives the archive clause AND the directory clause AND the format clause;
        // tab 3 gives the audio clause alone; tab 2 gives only the directory clause.
        val selectionCondition = StringBuilder(fileSelection ?: "")
        // 过滤多端协同公有目录
        appendPublicDirFilter(selectionCondition, tabPosition)
        appendFormatFilter(selectionCondition, tabPosition)

        return selectionCondition.toString()
    }

    companion object {
        // 多端协同查询时限定的公有目录
        private val publicDirectories = listOf(
            "DCIM",
            "Documents",
            "Download",
            "Movies",
            "Music",
            "Pictures",
            "Recordings"
        )

        private const val TAG = "DFMMediaHelper"
    }
}
