/*
 * Queries the external images MediaStore table for rows whose cshot_id is above zero, through the
 * app-wide content resolver. Three methods collect one row per bucket. They pass raw SQL
 * subqueries under the SQL-selection key of a Bundle query. queryCshotFiles instead turns given
 * file beans into a parameterized cshot_id IN (...) query and wraps each matching row. Every
 * method catches its own exceptions, logs them and returns the list built so far, so callers get
 * an empty or partial list rather than an error.
 */
package compat

import android.os.Bundle
import android.provider.MediaStore
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileTimeUtil
import com.velvatra.common.utils.Logger2
import data.MediaStoreFileWrapper
import kotlin.LazyThreadSafetyMode

object CshotMediaQuery {
    /**
     * Computed once on first access, with synchronized initialization. The subquery keeps one
     * image per bucket_id among rows whose cshot_id is above zero, so the outer query yields one
     * row per such bucket.
     */
    val cshotSelection by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "id IN (SELECT _id FROM images WHERE (cshot_id>0) GROUP BY bucket_id)"
    }

    /**
     * Same per-bucket subquery, further limited to rows whose relative_path is DCIM/Camera/.
     */
    val cameraCshotSelection by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "id IN (SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path='DCIM/Camera/') GROUP BY bucket_id)"
    }

    /**
     * Column order matters because queryCshotFiles reads the cursor by position, 0 through 7.
     */
    val cshotProjection by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        arrayOf("_data", "datetaken", "orientation", "_id", "cshot_id", "_size", "date_modified", "_display_name")
    }

    @Suppress("DEPRECATION")
    fun queryCshotBucketIds(): ArrayList<Long> = arrayListOf<Long>().also { res ->
        try {
            val appContext = MyApplication.appContext
            val cr = appContext.contentResolver
            val projection = arrayOf(MediaStore.Images.Media.BUCKET_ID)
            val queryArgs = Bundle()
            // This key is the platform's raw SQL selection query argument, so the subquery string
            // reaches the provider as written.
            queryArgs.putString(
                "android:query-arg-sql-selection",
                cshotSelection
            )
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is the only projected column.
                    res.add(cursor.getLong(0))
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a provider error, is logged at debug level, and the ids
            // gathered before it are still returned.
            Logger2.debugWithTag("CameraCompatQ", "getBucketIdsForCshotCompatQ error: $e")
        }
    }

    fun queryCshotFiles(fileList: List<BaseFileBean>): ArrayList<MediaStoreFileWrapper> {
        val result = arrayListOf<MediaStoreFileWrapper>()
        val selectionIds = StringBuilder()
        val selectionArgs = mutableListOf<String>()
        // Builds one placeholder per bean and a matching argument, so for three beans the
        // selection becomes cshot_id IN (?,?,?). Beans that are not MediaStoreFileWrapper
        // contribute the argument 0.
        fileList.forEach {
            if (selectionIds.isNotEmpty()) {
                selectionIds.append(",")
            }
            selectionIds.append("?")
            selectionArgs.add(if (it is MediaStoreFileWrapper) it.duration.toString() else "0")
        }
        // An empty input returns before querying, which also avoids building the selection
        // cshot_id IN ().
        if (selectionArgs.isEmpty()) return result
        val sql = StringBuilder("cshot_id IN (").append(selectionIds.toString()).append(")")
        try {
            val appContext = MyApplication.appContext
            val cr = appContext.contentResolver
            cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cshotProjection, sql.toString(), selectionArgs.toTypedArray(), null
            )?.use { cursor ->
                Logger2.debugWithTag("CameraCompatQ", "getCShotFiles getCount: ${cursor.count}")
                while (cursor.moveToNext()) {
                    // Each row has its own try, so one unreadable row is logged and skipped while
                    // the rest are still added.
                    try {
                        val path = cursor.getString(0)
                        val id = cursor.getLong(1)
                        val orientation = cursor.getInt(2)
                        val width = cursor.getInt(3)
                        val cshotID = cursor.getLong(4)
                        val size = cursor.getLong(5)
                        var dateModified = cursor.getLong(6)
                        val name = cursor.getString(7)
                        // When the stored modification time is 0, the file's own time is read
                        // instead. Its millisecond value is divided by 1000, so 5000 becomes 5,
                        // and a null result leaves 0.
                        if (dateModified == 0L) {
                            Logger2.debugWithTag("CameraCompatQ", "dateModified is 0")
                            dateModified = FileTimeUtil.getFileTimeMillis(path)?.div(1000) ?: 0
                        }
                        result.add(
                            MediaStoreFileWrapper(
                                id,
                                path,
                                cshotID,
                                orientation,
                                width,
                                size,
                                dateModified,
                                name
                            )
                        )
                    } catch (e: Exception) {
                        Logger2.errorWithTag("CameraCompatQ","add cShot file error: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            // Query-level failures are logged, and rows added before the failure are still
            // returned.
            Logger2.errorWithTag("CameraCompatQ","getCshotFiles error: ${e.message}")
        }
        return result
    }

    fun queryCameraCshotBucketIds(): ArrayList<Long> = arrayListOf<Long>().also { res ->
        try {
            val appContext = MyApplication.appContext
            val cr = appContext.contentResolver
            val projection = arrayOf(MediaStore.Images.Media._ID)
            val queryArgs = Bundle()
            queryArgs.putString(
                "android:query-arg-sql-selection",
                cameraCshotSelection
            )
            // Uses the camera-folder selection and collects column 0 of each returned row.
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    res.add(cursor.getLong(0))
                }
            }
        } catch (e: Exception) {
            Logger2.debugWithTag("CameraCompatQ","getBucketIdsForCshotCompatQ error: $e")
        }
    }


    fun queryBucketIdsByPath(key: String): ArrayList<Long> = arrayListOf<Long>().also { res ->
        try {
            val appContext = MyApplication.appContext
            val cr = appContext.contentResolver
            val projection = arrayOf(MediaStore.Images.Media._ID)
            val queryArgs = Bundle()
            // Builds the same per-bucket subquery as cameraCshotSelection, but the relative path
            // comes from MediaStoreQuery.myAlbumPath and is concatenated directly into the SQL
            // text.
            queryArgs.putString(
                "android:query-arg-sql-selection",
                StringBuilder(100)
                    .append("id IN (SELECT _id FROM images WHERE (cshot_id>0) AND (relative_path='")
                    .append(MediaStoreQuery.myAlbumPath)
                    .append("') GROUP BY bucket_id)")
                    .toString()
            )
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    res.add(cursor.getLong(0))
                }
            }
        } catch (e: Exception) {
            Logger2.debugWithTag("CameraCompatQ","getBucketIdsForCshotCompatQ error: $e")
        }
    }
}
