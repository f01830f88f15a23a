/*
 * Runs MediaStore image queries on Android 10 and later for rows with a positive cshot_id column.
 * The fixed selection strings are built lazily once and reused. getCshotBucketIdsByPath instead
 * rebuilds its selection on each call from MediaStoreCompat's relative path. Every query goes
 * through the application context's ContentResolver against the external images URI. Each method
 * catches failures, logs them and returns whatever it had collected, which may be an empty list.
 */
package com.velvatra.common.compat.compat29

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.compat.MediaStoreCompat
import com.velvatra.common.utils.Logger
import media.ImageItem

/**
 * 相机 兼容性处理类
 */
object CameraCompatQ {
    private const val TAG = "CameraCompatQ"

    /**
     * 数据库查询的 Selection 语句。
     */
    private val sqlQueryCshot: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        StringBuilder(100)
            .append("id")
            .append(" IN (")
            // 查询 Images 表中，含有 cshot 相关数据的所有项
            .append("SELECT _id")
            .append(" FROM images")
            .append(" WHERE (")
            .append("cshot_id>0")
            .append(")")
            .append(" GROUP BY bucket_id")
            .append(")")
            .toString()
    }

    /**
     * 查询Camera、cshot相关数据库
     * Selection限定
     */
    private val squQueryCameraCshot: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        StringBuilder(100)
            .append("id")
            .append(" IN (")
            // 查询 Images 表中，含有 cshot 相关数据的所有项
            .append("SELECT _id")
            .append(" FROM images")
            .append(" WHERE (")
            .append("cshot_id>0")
            .append(") AND (")
            .append("relative_path='DCIM/Camera/'")
            .append(")")
            .append(" GROUP BY bucket_id")
            .append(")")
            .toString()
    }

    /**
     * 数据库查询的 Projection 语句。
     */
    private val cshotImageProjection: Array<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns._ID,
            "cshot_id",
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        )
    }

    /**
     * 通过ImageItem 列表获取 cshot 列表
     * 兼容android 10 及以上的版本调用
     */
    fun getCshotFiles(fileList: List<BaseFileBean>): ArrayList<ImageItem> {
        val cshotFiles = ArrayList<ImageItem>()
        val argsList = ArrayList<String>()
        val whereClause = StringBuilder()
        // Each input file adds one placeholder and one matching argument, so the clause and
        // argsList stay the same length. A file that is not an ImageItem still takes a slot, bound
        // to "0". Duplicates are kept. For example, three files give "?,?,?" with arguments such
        // as ["12", "0", "12"].
        for (file in fileList) {
            if (whereClause.isNotEmpty()) {
                whereClause.append(",")
            }
            whereClause.append("?")
            val item = if (file is ImageItem) file.getCShotId().toString() else "0"
            argsList.add(item)
        }
        // An empty input list skips the query and returns an empty list without touching the
        // ContentResolver.
        if (argsList.isEmpty()) {
            return cshotFiles
        }
        val whereClauseString =
            StringBuilder().append("cshot_id IN (")
                .append(whereClause.toString()).append(")").toString()
        var cursor: Cursor? = null
        try {
            cursor = AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cshotImageProjection,
                whereClauseString, argsList.toTypedArray(), null
            )
            cursor?.let {
                Logger.d(TAG, "getCShotFiles getCount: ${it.count}")
                while (it.moveToNext()) {
                    try {
                        // The indexes follow cshotImageProjection: 1 DATE_TAKEN, 0 DATA, 4
                        // cshot_id, 2 ORIENTATION, 3 _ID, 5 SIZE, 6 DATE_MODIFIED, 7 DISPLAY_NAME,
                        // in the order the ImageItem constructor receives them.
                        cshotFiles.add(
                            ImageItem(
                                it.getLong(1),
                                it.getString(0),
                                it.getLong(4),
                                it.getInt(2),
                                it.getInt(3),
                                it.getLong(5),
                                it.getLong(6),
                                it.getString(7)
                            )
                        )
                    } catch (e: Exception) {
                        // A row that fails to read or construct is logged and skipped, and the
                        // loop moves on to the next row.
                        Logger.e(TAG, "add cShot file error: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "getCshotFiles error: ${e.message}")
        } finally {
            // Closing in finally releases the cursor on the normal path and also after an
            // exception from the query or the loop.
            cursor?.close()
        }
        return cshotFiles
    }

    /**
     * 查询所有cshot的bucketId
     */
    fun getCshotBucketIds(): ArrayList<Long> {
        val bucketIds = ArrayList<Long>()
        try {
            val queryArgs = Bundle()
            // The Bundle form of query passes the selection as
            // ContentResolver.QUERY_ARG_SQL_SELECTION, with no selection arguments and no
            // cancellation signal.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, sqlQueryCshot)
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Images.ImageColumns.BUCKET_ID
                ), queryArgs, null
            )?.use {
                while (it.moveToNext()) {
                    // Column 0 is BUCKET_ID, the only projected column. Errors are logged at debug
                    // level, and the partly filled list is returned.
                    bucketIds.add(it.getLong(0))
                }
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "getBucketIdsForCshotCompatQ error: $ex")
        }
        return bucketIds
    }

    /**
     * 查询所有相机cshot的bucketId
     */
    fun getCameraCshotBucketIds(): ArrayList<Long> {
        val bucketIds = ArrayList<Long>()
        try {
            val queryArgs = Bundle()
            // This uses the camera-path selection and projects only _ID, so each value added below
            // is a row _id from the outer query.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, squQueryCameraCshot)
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Images.ImageColumns._ID
                ), queryArgs, null
            )?.use {
                while (it.moveToNext()) {
                    bucketIds.add(it.getLong(0))
                }
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "getBucketIdsForCshotCompatQ error: $ex")
        }
        return bucketIds
    }

    /**
     * 查询所有cshot的bucketId
     */
    fun getCshotBucketIdsByPath(key: String): ArrayList<Long> {
        val bucketIds = ArrayList<Long>()
        try {
            val queryArgs = Bundle()
            // The relative path from MediaStoreCompat is written between single quotes inside the
            // selection text rather than bound as an argument. The string is rebuilt on every
            // call.
            queryArgs.putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION,
                StringBuilder(100)
                    .append("id")
                    .append(" IN (")
                    // 查询 Images 表中，含有 cshot 相关数据的所有项
                    .append("SELECT _id")
                    .append(" FROM images")
                    .append(" WHERE (")
                    .append("cshot_id>0")
                    .append(") AND (")
                    .append("${MediaStore.Images.ImageColumns.RELATIVE_PATH}='")
                    .append(MediaStoreCompat.getRelativePath())
                    .append("'")
                    .append(")")
                    .append(" GROUP BY bucket_id")
                    .append(")")
                    .toString()
            )
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Images.ImageColumns._ID
                ), queryArgs, null
            )?.use {
                // Reads column 0, the projected _ID. A null cursor skips the loop, and the empty
                // list is returned.
                while (it.moveToNext()) {
                    bucketIds.add(it.getLong(0))
                }
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "getBucketIdsForCshotCompatQ error: $ex")
        }
        return bucketIds
    }
}
