/*
 * Exposes a recycle-bin table named files as a content provider. URI_MATCHER sorts URIs into
 * <volume>/file, <volume>/file/<id> and <volume>/recycleroot, and a database helper is returned
 * only when the first path segment is internal; that helper is the single RecycleDatabaseHelper
 * created in onCreate. A single insert validates its ContentValues, fills defaults through
 * ContentValuesFactory, writes one row and can move the original file into the bin. A bulk insert
 * wraps each record in RecycleFile, derives missing columns in checkDataType and writes rows in
 * chunks of multi-row INSERT statements. Update and delete build their WHERE clause through
 * getTableAndWhere, and successful writes notify content observers.
 */
package com.velvatra.recyclebin.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.TextUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.RecycleStore.RecycleFiles
import com.velvatra.common.utils.FileLogger
import java.io.File
import recycle.BaseDataRetriever
import recycle.provider.ContentValuesFactory
import recycle.provider.RecycleBinExportHelper
import recycle.provider.RecycleDatabaseHelper
import app.compat2.MediaFileTypes

class RecycleProvider : ContentProvider() {
    /**
     * Row holder for bulkInsert. Seven columns are read from the ContentValues when it is built,
     * and the other six stay null until checkDataType derives them; addParams then reads all
     * thirteen in column order.
     */
    data class RecycleFile(
        val values: ContentValues,
    ) {
        var volumeName: String? = values.getAsString("volume_name")
        var dateModified: Long? = values.getAsLong("date_modified")
        var displayName: String? = values.getAsString("_display_name")
        var recycleDate: Long? = values.getAsLong("recycle_date")

        var recyclePath: String? = values.getAsString("recycle_path")
        var originPath: String? = values.getAsString("origin_path")
        var relativePath: String? = values.getAsString("relative_path")
        /**
         * This field and the ones below it start null and are set only by checkDataType; any still
         * null are bound as SQL NULL in the bulk INSERT.
         */
        var mediaType: Int? = null
        var size: Long? = null
        var isDrm: Int? = null
        var mimeType: String? = null
        var bucketId: Int? = null
        var recycleParent: Long? = null
    }

    /**
     * 处理批量插入业务
     */
    private fun createBulkInsertSql(): StringBuilder {
        // Builds only the column-list prefix of the statement. Its thirteen columns must keep the
        // order of the values addParams appends, and must match the thirteen placeholders per row
        // in bulkInsert and ARGS_COUNT.
        val sqlBuilder = StringBuilder()
        with(sqlBuilder) {
            append("INSERT INTO `files` (")
            append("`volume_name`,")
            append("`date_modified`,")
            append("`_display_name`,")
            append("`recycle_date`,")
            append("`recycle_path`,")
            append("`origin_path`,")
            append("`relative_path`,")
            append("`media_type`,")
            append("`_size`,")
            append("`is_drm`,")
            append("`mime_type`,")
            append("`recycle_bucket_id`,")
            append("`recycle_parent`) VALUES ")
        }

        return sqlBuilder
    }

    /**
     * 处理批量插入业务
     */
    private fun addParams(paramArray: ArrayList<Any?>, file: RecycleFile): ArrayList<Any?> {
        // Appends one row's thirteen bind values to the shared list that submitData passes to
        // execSQL. The order mirrors createBulkInsertSql, so reordering either one shifts every
        // value into the wrong column.
        with(paramArray) {
            add(file.volumeName)
            add(file.dateModified)
            add(file.displayName)
            add(file.recycleDate)
            add(file.recyclePath)
            add(file.originPath)
            add(file.relativePath)
            add(file.mediaType)
            add(file.size)
            add(file.isDrm)
            add(file.mimeType)
            add(file.bucketId)
            add(file.recycleParent)
        }
        return paramArray
    }

    /**
     * 处理批量插入业务
     */
    private fun checkDataType(
        values: ContentValues,
        file: RecycleFile,
        dbHelper: RecycleDatabaseHelper,
    ): Int {
        // Returns 1 when the record may be written and 0 when ContentValuesFactory rejects it or
        // its recycle or origin path is empty. bulkInsert stops the whole call with 0 on the first
        // such record.
        if (!ContentValuesFactory.isValidValues(values)) {
            return 0
        }
        val recyclePath: String? = file.recyclePath
        if (TextUtils.isEmpty(recyclePath)) {
            FileLogger.errorWithTag(TAG, "insertInternal recyclePath empty")
            return 0
        }

        if (TextUtils.isEmpty(file.originPath)) {
            FileLogger.errorWithTag(TAG, "insertInternal originPath empty")
            return 0
        }

        // 多媒体类型
        if (!values.containsKey("media_type")) {
            // Only the presence of this key, not its value, is passed to the media-type lookup.
            val isCallFromExterior = values.containsKey("_exported_param_is_call_from_exterior")

            // 设置多媒体类型
            file.mediaType = recyclePath?.let {
                RecycleFiles.getMediaTypeByPath(it, isCallFromExterior)
            }
        }

        /* 文件大小 */
        if (!values.containsKey("_size")) {
            // The size comes from the original path, not the recycle path; a result of -1 leaves
            // size null.
            val originPath: String = values.getAsString("origin_path")
            val size = RecycleFiles.getFileSize(originPath)

            if (size != -1L) {
                file.size = size
            }
        }

        /* 是否是DRM */
        if (!values.containsKey("is_drm")) {
            // Composite-type paths get is_drm 1; otherwise the column stays null.
            if ((recyclePath != null) && RecycleFiles.isCompositeType(recyclePath)) {
                file.isDrm = 1
            }
        }

        /* mime type 类型 */
        if (values.containsKey("mime_type")) {
            // An explicit mime_type always wins. Otherwise a type is derived only when
            // RecycleBinExportHelper accepts the values as a file, and an empty result leaves the
            // column null.
            file.mimeType = values.getAsString("mime_type")
        } else if ((recyclePath != null) && RecycleBinExportHelper.isFileFromValues(values, recyclePath)) {
            val mimeType = MediaFileTypes.getMimeTypeForFile(recyclePath)

            if (mimeType.isNotEmpty()) {
                file.mimeType = mimeType
            }
        }

        /* bucket id */
        file.bucketId = recyclePath?.lowercase()?.let {
            File(it).parent?.hashCode()
        }

        /* recycle parent */
        file.recycleParent = recyclePath?.let {
            dbHelper.getOrInsertParentId(values, it)
        }

        return 1
    }

    private fun submitData(
        db: SQLiteDatabase,
        sqlBuilder: StringBuilder,
        valuesBuilder: StringBuilder,
        paramArray: ArrayList<Any?>,
    ) {
        // Writes every pending row as one INSERT inside a transaction, then empties both builders
        // so bulkInsert can collect the next chunk. lines().joinToString strips line breaks from
        // the prefix. If execSQL throws, the clears are skipped and the open transaction is left
        // for bulkInsert's onFailure to end.
        db.beginTransaction()
        db.execSQL(sqlBuilder.lines().joinToString("").trim() + valuesBuilder, paramArray.toArray())
        valuesBuilder.delete(0, valuesBuilder.length)
        paramArray.clear()
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * 批量插入数据库方法
     */
    override fun bulkInsert(uri: Uri, contentValues: Array<ContentValues>): Int {
        // Only <volume>/file URIs are accepted for bulk insertion.
        if (!ensureUriMatchForBulkInsert(uri)) {
            FileLogger.errorWithTag(TAG, "bulkInsert invalid Uri parameter")
            return 0
        }

        // A helper exists only for URIs whose first segment is internal.
        val dbHelper = getDatabaseForUri(uri) ?: run {
            FileLogger.errorWithTag(TAG, "bulkInsert invalid Uri parameter")
            return 0
        }

        val paramArray = ArrayList<Any?>()
        val db = dbHelper.writableDatabase
        val sqlBuilder = createBulkInsertSql()
        val valuesBuilder = StringBuilder()
        var insertedCount = 0
        // Any exception thrown inside this block ends the call with -1 through onFailure.
        kotlin.runCatching {
            for ((insertIndex, values) in contentValues.withIndex()) {
                if (insertIndex < 0) {
                    return 0
                }

                val file = RecycleFile(values)
                // Records without a recycle path, or whose file is not on disk, are skipped
                // silently and not counted.
                if (file.recyclePath.isNullOrEmpty() || !File(file.recyclePath).exists()) {
                    continue
                }

                val ret = checkDataType(values, file, dbHelper)
                // Returning here leaves any chunks already submitted in the table.
                if (ret == 0) {
                    return 0
                }

                addParams(paramArray, file)
                // A comma is placed between row groups, but not before the first one in a chunk.
                if (valuesBuilder.isNotEmpty()) {
                    valuesBuilder.append(",")
                }
                valuesBuilder.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
                insertedCount++
                if (paramArray.size + ARGS_COUNT > SQLITE_MAX_VARIABLE_NUMBER) {
                    submitData(db, sqlBuilder, valuesBuilder, paramArray)
                }
            }

            // 最后不足SQLITE_MAX_VARIABLE_NUMBER条
            if (sqlBuilder.isNotEmpty() && paramArray.size > 0) {
                submitData(db, sqlBuilder, valuesBuilder, paramArray)
            }

            val volumeName = RecycleFiles.getVolumeNameFromUri(uri)
            val newUri = Uri.parse("content://${RECYCLE_AUTHORITY}/${volumeName}")
            context?.contentResolver?.notifyChange(newUri, null)
        }.onFailure {
            FileLogger.debugWithTag(TAG, "bulkInsert implement failed")
            // Ends a transaction that submitData left open when execSQL failed. No
            // setTransactionSuccessful call precedes this, so that chunk is rolled back.
            if (db.inTransaction()) {
                db.endTransaction()
            }
            return -1
        }

        // Counts rows queued and submitted, excluding the skipped records.
        return insertedCount
    }

    /**
     * Only file and file/<id> URIs resolve a table in getTableAndWhere, so recycleroot and
     * unmatched URIs delete nothing and return 0.
     */
    private fun deleteInternal(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val dbHelper = getDatabaseForUri(uri) ?: run {
            FileLogger.errorWithTag(TAG, "deleteInternal getDatabaseHelper failed")
            return 0
        }

        val result = getTableAndWhere(uri, selection) ?: run {
            FileLogger.errorWithTag(TAG, "deleteInternal geTable failed")
            return 0
        }

        val db = dbHelper.writableDatabase
        val count: Int = db.delete(result.table, result.where, selectionArgs)

        // The notification is sent only when rows were removed and no transaction is open on this
        // connection.
        if ((count > 0) && !db.inTransaction()) {
            val volumeName = RecycleFiles.getVolumeNameFromUri(uri)
            val newUri = Uri.parse("content://$RECYCLE_AUTHORITY/$volumeName")
            context?.contentResolver?.notifyChange(newUri, null)
        }

        return count
    }

    private fun getDatabaseForUri(uri: Uri?): RecycleDatabaseHelper? {
        // Both a null URI and a URI with no path segments return null.
        return if ((uri != null) && (uri.pathSegments.size >= 1) && ("internal" == uri.pathSegments[0])) {
            internalOpenHelper
        } else {
            null
        }
    }

    private fun insertInternal(uri: Uri, initialValues: ContentValues?): Uri? {
        // Unlike bulkInsert, single inserts are also accepted on recycleroot URIs.
        if (!ensureUriMatchForInsert(uri)) {
            FileLogger.errorWithTag(TAG, "insertInternal invalid Uri parameter")
            return null
        }

        val values = initialValues ?: return null
        if (!ContentValuesFactory.isValidValues(values)) {
            return null
        }

        val recyclePath = values.getAsString("recycle_path")
        if (TextUtils.isEmpty(recyclePath)) {
            FileLogger.errorWithTag(TAG, "insertInternal recyclePath empty")
            return null
        }

        val originPath = values.getAsString("origin_path")
        if (TextUtils.isEmpty(originPath)) {
            FileLogger.errorWithTag(TAG, "insertInternal originPath empty")
            return null
        }

        val dbHelper = getDatabaseForUri(uri) ?: run {
            FileLogger.errorWithTag(TAG, "insertInternal getDatabaseHelper failed")
            return null
        }

        // Defaults and the parent id are filled only after validation and the helper lookup have
        // passed.
        ContentValuesFactory.setDefaultMediaTypeAndFlagIfNeeded(values, recyclePath)
        ContentValuesFactory.putParentId(dbHelper, values, recyclePath)

        val db = dbHelper.writableDatabase
        // The exported-call parameters are removed from values right before the row is written.
        RecycleBinExportHelper.removeExportedParams(values)
        val rowId = db.insert("files", null, values)
        // Zero and negative ids count as failure; SQLiteDatabase.insert returns -1 when the insert
        // fails.
        if (rowId <= 0L) {
            FileLogger.warnWithTag(TAG, "insertInternal insert failed")
            return null
        }

        val newUri: Uri = ContentUris.withAppendedId(uri, rowId)
        // 移动文件到recycleBin目录
        val needMoveDataMoveOut: Boolean = "true" == uri.getQueryParameter("recycledata")

        // The move runs only when the URI has recycledata=true, and only after the row already
        // exists. Its status code is logged but does not change the returned URI.
        if (needMoveDataMoveOut) {
            val retriever = BaseDataRetriever.getInstance()
            val statusCode: Int = retriever.moveToRecycleBin(originPath, recyclePath)
            FileLogger.warnWithTag(TAG, "insertInternal moveToRecycleBin failed $originPath, statusCode: $statusCode")
        }
        // Unlike bulkInsert and delete, this insert notifies on the URI that was passed in, with
        // flags 0.
        context?.contentResolver?.notifyChange(uri, null, 0)

        return newUri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return deleteInternal(uri, selection, selectionArgs)
    }

    override fun getType(uri: Uri): String? {
        return getProviderType(uri)
    }

    override fun insert(uri: Uri, initialValues: ContentValues?): Uri? {
        return insertInternal(uri, initialValues)
    }

    override fun onCreate(): Boolean {
        // The helper stays null when there is no context; getDatabaseForUri then returns null and
        // writes fail with 0 or null.
        internalOpenHelper = context?.let {
            RecycleDatabaseHelper(it)
        }
        return true
    }

    override fun query(
        uri: Uri,
        projectionIn: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        // Unmatched URIs return a null cursor. The database is read from internalOpenHelper
        // directly, without the internal segment check used by the write paths.
        val matchType = matchUriForQuery(uri) ?: run {
            FileLogger.errorWithTag(TAG, "query invalid Uri parameter")
            return null
        }

        val db = internalOpenHelper?.readableDatabase
        var c: Cursor? = null

        // For recycleroot, the selection from RecycleStore comes first and the caller's selection
        // is appended after " AND ".
        if (matchType == INTERNAL_RECYCLE_ROOT) {
            val newSelection = StringBuilder(50)
            val rootSelection = RecycleStore.getRecycleRootQuerySelection()
            if (rootSelection != null && rootSelection.isNotEmpty()) {
                newSelection.append(rootSelection)
            }

            if (!selection.isNullOrEmpty()) {
                newSelection.append(" AND ")
                newSelection.append(selection)
            }

            c = db?.query(
                "files",
                projectionIn,
                newSelection.toString(),
                selectionArgs,
                null,
                null,
                sortOrder,
            )
        } else {
            // For file/<id>, getTableAndWhere adds the _id filter; for file, the caller's
            // selection is used unchanged.
            val where = if (matchType == INTERNAL_FILES_ID) getTableAndWhere(uri, selection)?.where else selection
            c = db?.query(
                "files",
                projectionIn,
                where,
                selectionArgs,
                null,
                null,
                sortOrder,
            )
        }

        // The cursor watches the queried URI, so it is refreshed when notifyChange fires on that
        // exact URI.
        c?.setNotificationUri(context?.contentResolver, uri)
        return c
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        where: String?,
        whereArgs: Array<out String>?,
    ): Int {
        // Null or empty values return 0 before any URI checks run.
        if (values == null || values.size() == 0) {
            return 0
        }

        val dbHelper = getDatabaseForUri(uri) ?: run {
            FileLogger.errorWithTag(TAG, "update getDatabaseHelper failed")
            return 0
        }

        val result = getTableAndWhere(uri, where) ?: run {
            FileLogger.errorWithTag(TAG, "update geTable failed")
            return 0
        }

        // recycle_date is always removed, so this path can never change a row's recycle timestamp.
        values.remove("recycle_date")

        val db = dbHelper.writableDatabase
        val count: Int = db.update(result.table, values, result.where, whereArgs)

        if ((count > 0) && !db.inTransaction()) {
            context?.contentResolver?.notifyChange(uri, null)
        }
        return count
    }

    companion object {
        private const val TAG = "RecycleProvider"
        /**
         * The chunk size in bulkInsert is derived from this limit and ARGS_COUNT.
         */
        private var SQLITE_MAX_VARIABLE_NUMBER = 1000
        private var ARGS_COUNT = 13

        private const val INTERNAL_FILES = 1
        private const val INTERNAL_FILES_ID = 2
        private const val INTERNAL_RECYCLE_ROOT = 3

        /**
         * Built lazily from the build brand and region, so both matcher patterns and notification
         * URIs use the same authority.
         */
        val RECYCLE_AUTHORITY: String by lazy {
            RecycleStore.buildAuthority(MyApplication.getBuildBrand(), MyApplication.getBuildRegion())
        }

        /**
         * "*" matches any single volume segment and "#" matches only a numeric id.
         */
        val URI_MATCHER: UriMatcher by lazy {
            UriMatcher(UriMatcher.NO_MATCH).apply {
                addURI(RECYCLE_AUTHORITY, "*/file", INTERNAL_FILES)
                addURI(RECYCLE_AUTHORITY, "*/file/#", INTERNAL_FILES_ID)
                addURI(RECYCLE_AUTHORITY, "*/recycleroot", INTERNAL_RECYCLE_ROOT)
            }
        }

        @JvmStatic
        internal fun ensureUriMatchForBulkInsert(uri: Uri): Boolean {
            val match = URI_MATCHER.match(uri)
            return (match == INTERNAL_FILES)
        }

        @JvmStatic
        internal fun ensureUriMatchForInsert(uri: Uri): Boolean {
            val match = URI_MATCHER.match(uri)
            return (match == INTERNAL_FILES || match == INTERNAL_RECYCLE_ROOT)
        }

        /**
         * Excludes recycleroot, so getTableAndWhere, update and delete treat that URI as
         * unmatched.
         */
        @JvmStatic
        internal fun matchUriForModify(uri: Uri): Int? {
            return when (URI_MATCHER.match(uri)) {
                INTERNAL_FILES_ID -> INTERNAL_FILES_ID
                INTERNAL_FILES -> INTERNAL_FILES
                else -> null
            }
        }

        @JvmStatic
        internal fun matchUriForQuery(uri: Uri): Int? {
            return when (URI_MATCHER.match(uri)) {
                INTERNAL_FILES_ID -> INTERNAL_FILES_ID
                INTERNAL_FILES -> INTERNAL_FILES
                INTERNAL_RECYCLE_ROOT -> INTERNAL_RECYCLE_ROOT
                else -> null
            }
        }

        @JvmStatic
        private fun getTableAndWhere(uri: Uri, userWhere: String?): TableAndWhere? {
            val matchType = matchUriForModify(uri)
            val result = TableAndWhere()
            val where = when (matchType) {
                INTERNAL_FILES_ID -> {
                    result.table = "files"
                    "_id = ${uri.pathSegments[2]}"
                }

                INTERNAL_FILES -> {
                    result.table = "files"
                    ""
                }

                else -> return null
            }

            result.where = if (userWhere.isNullOrEmpty()) {
                where
            } else if (where.isNotEmpty()) {
                "$where AND ($userWhere)"
            } else {
                userWhere
            }

            return result
        }

        /**
         * Returns null for recycleroot and for unmatched URIs.
         */
        @JvmStatic
        internal fun getProviderType(uri: Uri): String? {
            return when (URI_MATCHER.match(uri)) {
                INTERNAL_FILES_ID -> "vnd.android.cursor.item/file"
                INTERNAL_FILES -> "vnd.android.cursor.dir/files"
                else -> null
            }
        }
    }

    /**
     * Table and WHERE pair returned by getTableAndWhere; an empty where string means no filter.
     */
    private data class TableAndWhere(
        var table: String = "",
        var where: String = "",
    )

    /**
     * Set once in onCreate and shared by all operations.
     */
    private var internalOpenHelper: RecycleDatabaseHelper? = null
}
