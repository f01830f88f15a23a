/*
 * Finds burst-shot ("Cshot") images in MediaStore and reads their burst numbers from relative
 * paths. Three lazily compiled, case-insensitive patterns describe two folder layouts. The camera
 * layout is DCIM/Camera/Cshot/<n>/. The album layout is MediaStoreCompat.defaultMyAlbumPath, then
 * one folder, then Cshot/<n>/. In both, n is a positive number with no leading zero. The query
 * methods put a pattern into a RELATIVE_PATH REGEXP selection on external images, grouped by
 * BUCKET_ID, and collect the first column of each row. getCshotId reuses the capture groups to
 * pull out n. Errors are logged and give an empty or partial list, or 0.
 */
package com.velvatra.common.compat.compat30

import android.content.ContentResolver
import android.os.Bundle
import android.provider.MediaStore
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.compat.MediaStoreCompat
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StorageFormatter
import localfile.LocalFileBean
import java.util.regex.Pattern

object CameraCompatR {

    /**
     * Combines both layouts with no capture group for the number; the digit rule means a folder
     * named "0/" after Cshot/ does not match.
     */
    val cshotPathPattern: Pattern by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        Pattern.compile(
            StringBuilder(100)
                .append("(?i)")
                .append("(")
                .append("DCIM/Camera/Cshot/")
                .append("[1-9][0-9]*/")      // 如：DCIM/Camera/Cshot/22/
                .append("|")
                .append(MediaStoreCompat.defaultMyAlbumPath)
                .append("[^/]+/Cshot/")
                .append("[1-9][0-9]*/")
                .append(")")
                .toString()
        )
    }

    /**
     * Group 1 is the fixed prefix and group 2 the burst number, which getCshotId reads; with
     * matches() the whole path must be prefix, number and trailing slash.
     */
    val cameraCshotPathPattern: Pattern by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        Pattern.compile(
            StringBuilder(100)
                .append("(?i)")
                .append("(")
                .append("DCIM/Camera/Cshot/") // Prefix
                .append(")")
                .append("([1-9][0-9]*)")
                .append("/")
                .toString()
        )
    }

    /**
     * Group 2 holds the number here too, because the album folder segment sits inside group 1.
     */
    val myAlbumCshotPathPattern: Pattern by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        Pattern.compile(
            StringBuilder(100)
                .append("(?i)")
                .append("(")
                .append(MediaStoreCompat.defaultMyAlbumPath) // Prefix
                .append("[^/]+/Cshot/")
                .append(")")
                .append("([1-9][0-9]*)")
                .append("/")
                .toString()
        )
    }

    /**
     * Grouping by BUCKET_ID gives one row per bucket, so the list holds each matching bucket id
     * once.
     */
    fun getBucketIdsForCshot(): ArrayList<Long> {
        val selection = StringBuilder(100)
            .append(MediaStore.Images.ImageColumns.RELATIVE_PATH)

        selection.append(" REGEXP ")
        selection.append("'")
        // The pattern text goes into the single-quoted SQL literal unescaped, so a quote inside it
        // would end the literal.
        selection.append(cshotPathPattern.pattern())
        selection.append("'")

        val idList = ArrayList<Long>()
        val queryArgs = Bundle().apply {
            putString(
                ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString()
            )
            putString(
                ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                MediaStore.Images.ImageColumns.BUCKET_ID
            )
        }
        try {
            // A null cursor leaves the list empty; use closes the cursor even when reading throws.
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.ImageColumns.BUCKET_ID),
                queryArgs,
                null
            )?.use {
                while (it.moveToNext()) {
                    idList.add(it.getLong(0))
                }
            }
        } catch (exception: Exception) {
            // Ids read before the failure stay in the returned list.
            Logger.i("CameraCompatR", "getBucketIdsForCshotCompatR error: $exception")
        }

        return idList
    }

    /**
     * For each bean with non-null data, converts the path to a local path, lists that directory
     * through JavaFileHelper.listFiles2 and keeps entries with localType 4. Beans without data and
     * null listings add nothing. Results follow input order, then listing order.
     */
    fun getCshotFiles(fileList: ArrayList<BaseFileBean>): ArrayList<BaseFileBean?> {
        val cshotList = ArrayList<BaseFileBean?>()
        fileList.forEach {
            val data = it.data
            if (data != null) {
                val localPath = StorageFormatter.toLocalPath(data)
                val dirBean =
                    LocalFileBean(localPath)
                var files: List<BaseFileBean>? = JavaFileHelper.listFiles2(dirBean, false)
                if (files != null) {
                    for (file in files) {
                        // local type 4 marks a cshot entry
                        if (file.localType == 4) {
                            cshotList.add(file)
                        }
                    }
                }
            }

        }

        return cshotList
    }

    /**
     * Returns 0 for null, empty or non-matching input. The album layout is tried before the camera
     * layout. For example, "dcim/camera/cshot/22/" matches case-insensitively with group 2 "22"
     * and gives 22. "DCIM/Camera/Cshot/22/a.jpg" fails matches() and gives 0.
     */
    fun getCshotId(path: String?): Long {
        Logger.i("CameraCompatR", "getCshotIdCompatR path: $path")
        if (path.isNullOrEmpty()) {
            return 0L
        }
        var cshotString: String? = null
        var cshotId = 0L
        try {
            val matcher1 = myAlbumCshotPathPattern.matcher(path)
            if (matcher1.matches()) {
                cshotString = matcher1.group(2)
                Logger.i("CameraCompatR", "getCshotIdCompatR cshotString1: $cshotString")
            } else {
                val matcher2 = cameraCshotPathPattern.matcher(path)
                if (matcher2.matches()) {
                    cshotString = matcher2.group(2)
                    Logger.i("CameraCompatR", "getCshotIdCompatR cshotString2: $cshotString")
                }
            }
            if (cshotString != null) {
                // A digit run too long for a Long throws NumberFormatException, which the catch
                // turns into 0.
                cshotId = java.lang.Long.parseLong(cshotString)
            }
        } catch (e: Exception) {
            Logger.e("CameraCompatR", "getCshotIdCompatR error: $e")
        }

        Logger.i("CameraCompatR", "getCshotIdCompatR cshotId: $cshotId")
        return cshotId
    }

    /**
     * Covers the camera layout only and projects _ID while still grouping by BUCKET_ID, so it
     * returns one image id per matching bucket rather than every image.
     */
    fun getCameraCshotIds(): ArrayList<Long> {
        val selection = StringBuilder(100)
            .append(MediaStore.Images.ImageColumns.RELATIVE_PATH)
            .append(" REGEXP ")
            .append("'")
            .append(cameraCshotPathPattern.pattern())
            .append("'")
            .toString()

        val idList = ArrayList<Long>()
        val queryArgs = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putString(
                ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                MediaStore.Images.ImageColumns.BUCKET_ID
            )
        }
        try {
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.ImageColumns._ID),
                queryArgs,
                null
            )?.use {
                while (it.moveToNext()) {
                    idList.add(it.getLong(0))
                }
            }
        } catch (exception: Exception) {
            Logger.i("CameraCompatR", "getIdsForCameraCshotCompatR error: $exception")
        }

        return idList
    }

    /**
     * An empty key returns an empty list without querying. The key is quoted, so its characters
     * match literally. Key "A/" selects paths containing "A/Cshot/5/".
     */
    fun getMyAlbumCshotIds(key: String): ArrayList<Long> {
        val idList = ArrayList<Long>()
        if (key.isEmpty()) {
            return idList
        }
        try {
            // Unlike the fixed patterns, no folder may sit between the key and Cshot/, so the key
            // must end with its folder and slash.
            val pattern = StringBuilder(100)
                .append("(?i)")
                .append("(")
                .append(Pattern.quote(key)) // Prefix
                .append("Cshot/")           // Cshot
                .append("[1-9][0-9]*/")
                .append(")")
                .toString()
                .toPattern()

            // Build selection string
            val selection = StringBuilder(100)
            selection.append(MediaStore.Images.ImageColumns.RELATIVE_PATH)
            selection.append(" REGEXP '")
            // Doubling quotes keeps the SQL literal closed, and SQLite reads each pair back as one
            // quote. For example, key "it's/" becomes \Qit's/\E and is written as \Qit''s/\E.
            selection.append(pattern.pattern().replace("'", "''"))
            selection.append("'")
            Logger.i(
                "CameraCompatR",
                "getIdsForMyAlbumCshotCompatR selection: $selection"
            )

            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString())
                putString(
                    ContentResolver.QUERY_ARG_SQL_GROUP_BY,
                    MediaStore.Images.ImageColumns.BUCKET_ID
                )
            }
            // As in getCameraCshotIds, one _ID is returned per matching bucket.
            AppContext.getContext().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.ImageColumns._ID),
                queryArgs,
                null
            )?.use {
                while (it.moveToNext()) {
                    idList.add(it.getLong(0))
                }
            }
        } catch (exception: Exception) {
            // Pattern building and the query share one try, so a failure in either returns the ids
            // read so far, possibly none.
            Logger.i("CameraCompatR", "getIdsForMyAlbumCshotCompatR error: $exception")
        }

        return idList
    }
}
