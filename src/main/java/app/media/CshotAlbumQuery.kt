/*
 * Finds burst-shot ("Cshot") albums in MediaStore and on disk for two path layouts:
 * DCIM/Camera/Cshot/<id>/ and <MediaStoreQuery.myAlbumPath><album>/Cshot/<id>/. Three lazily
 * compiled regexes describe these layouts. The MediaStore queries put them in a RELATIVE_PATH
 * REGEXP selection grouped by BUCKET_ID, so each query yields one row per matching bucket, while
 * getCshotIdFromPath uses them to pull the numeric ID out of a single path. getCshotFiles works on
 * the file system instead, listing the parent folders of the given files. Apart from the cached
 * patterns no state is kept between calls, and each query method logs failures and returns what it
 * has collected.
 */
package app.media

import android.content.ContentResolver
import android.os.Bundle
import android.provider.MediaStore
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils
import data.PathFileWrapper
import java.util.regex.Pattern

/**
 * 相册Cshot相关的查询和操作
 * 提供获取Cshot相册ID、过滤Cshot文件等功能
 */

object CshotAlbumQuery {

    /**
     * 我的相册下Cshot的正则pattern，第2组为Cshot的ID
     */
    val cshotPattern: Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // MediaStoreQuery.myAlbumPath is read once, on first access, and the compiled pattern
        // keeps that value for the life of the process; it is appended unquoted, so any regex
        // characters in it act as regex syntax. The ID group rejects a leading zero, so "012" does
        // not match.
        Pattern.compile(StringBuilder(100).append("(?i)(").append(MediaStoreQuery.myAlbumPath).
            append("[^/]+/Cshot/)([1-9][0-9]*)/").toString())
    }

    /**
     * 系统相机Cshot的正则pattern，第2组为Cshot的ID
     */
    val cameraCshotPattern: Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Used with matches(), the whole string must end right after the ID slash:
        // "DCIM/Camera/Cshot/17/" gives group 2 "17", while "DCIM/Camera/Cshot/17/a.jpg" or a path
        // with anything before "DCIM" does not match.
        Pattern.compile("(?i)(DCIM/Camera/Cshot/)([1-9][0-9]*)/")
    }

    /**
     * 同时匹配系统相机Cshot和我的相册Cshot的正则pattern
     */
    val allCshotPattern: Pattern by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // A single outer group with no separate ID group, so it only selects rows and is never
        // used to extract IDs; like cshotPattern it reads myAlbumPath once, on first access.
        Pattern.compile(
            StringBuilder(100).append("(?i)(DCIM/Camera/Cshot/[1-9][0-9]*/|").
                append(MediaStoreQuery.myAlbumPath).
                append("[^/]+/Cshot/[1-9][0-9]*/)").toString())
    }

    /**
     * 获取Cshot相册的bucket_id列表
     *
     * 匹配路径：[DCIM/Camera/Cshot/ID/] 和 [我的相册/xxx/Cshot/ID/]
     * 使用MediaStore查询找出所有包含Cshot文件的bucket_id
     *
     * @return ArrayList<Long> 按bucket_id分组后的相册ID列表，出错时返回已查到的部分
     */
    fun getCshotBucketIds(): ArrayList<Long> {
        // 构建查询条件：匹配包含Cshot的路径
        val selection = StringBuilder(100).append(MediaStore.Images.Media.RELATIVE_PATH).
                append(" REGEXP '").append(allCshotPattern.pattern()).append("'").toString()
        // If the query throws partway through, the rows already read stay in this list and are
        // returned.
        val cshotBucketIdList = ArrayList<Long>()
        val queryArgs = Bundle()
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
        // Grouping by BUCKET_ID collapses all images of one Cshot folder into one row, so each
        // bucket ID appears once.
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY,
            MediaStore.Images.Media.BUCKET_ID)

        // 查询MediaStore，获取所有包含Cshot的相册ID
        try {
            val context = MyApplication.appContext
            // A null cursor leaves the list empty; use closes the cursor even when reading throws.
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.BUCKET_ID),
                queryArgs,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is BUCKET_ID, the only projected column.
                    val bucketId = cursor.getLong(0)
                    cshotBucketIdList.add(bucketId)
                }
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag("CameraCompatR",
                "getBucketIdsForCshotCompatR error: $e")
        }
        return cshotBucketIdList
    }

    /**
     * 获取Cshot文件
     *
     * 对输入列表中每个有路径的文件，列出其父目录下的文件，
     * 并收集其中localType为4的文件
     *
     * @param fileList 输入的文件列表
     * @return ArrayList<BaseFileBean> 筛选后的文件列表
     */
    fun getCshotFiles(fileList: ArrayList<BaseFileBean>): ArrayList<BaseFileBean> {
        // Each parent directory is listed only once, so inputs sharing a parent add their
        // siblings once.
        val arrayList = ArrayList<BaseFileBean>()
        // The element type allows a null parent path, which is then deduplicated like any other
        // value.
        val seenParents = HashSet<String?>()

        for (baseFileBean in fileList) {
            // Beans with a null path are skipped.
            baseFileBean.path?.let { path: String ->
                val parentPath = StorageUtils.getParentPath(path)
                if (!seenParents.add(parentPath)) return@let
                // A null listing skips this parent, but the parent stays in seenParents, so later
                // inputs from the same folder do not retry it.
                JavaFileHelper.listFileModels(PathFileWrapper(parentPath), false)?.let {
                        fileModels ->
                    val iterator = fileModels.iterator()
                    while (iterator.hasNext()) {
                        // The cast throws ClassCastException for any listed element that is not a
                        // BaseFileBean, and nothing in this method catches it.
                        val baseFileBean2 = iterator.next() as BaseFileBean
                        // 只保留localType为4的文件
                        if (baseFileBean2.localType == 4) {
                            // Files come from the listing, not from the inputs: an input is
                            // returned only if it shows up in its folder listing with localType 4,
                            // and its localType-4 siblings are added either way.
                            arrayList.add(baseFileBean2)
                        }
                    }
                }
            }
        }
        return arrayList
    }

    /**
     * 通过相册路径获取Cshot的id
     * path是Cshot相册的路径，无法解析时返回0
     */
    fun getCshotIdFromPath(path: String?): Long {
        var cshotString1: String
        // Stays 0 for a null, empty or unmatched path and when parsing throws.
        var cshotId: Long = 0
        FileLogger.debugWithTag("CameraCompatR", "getCshotIdCompatR path: $path")
        if (path != null && path.isNotEmpty()) {
            try {
                // 尝试匹配我的相册下的Cshot
                val cshotMatcher = cshotPattern.matcher(path)
                // The album layout is tried first, and matches() needs the whole path:
                // "<myAlbumPath>Trip/Cshot/42/" gives group 2 "42".
                if (cshotMatcher.matches()) {
                    cshotString1 = cshotMatcher.group(2).also {
                        FileLogger.debugWithTag("CameraCompatR",
                            "getCshotIdCompatR cshotString1: $it")
                    }
                } else {
                    // 尝试匹配DCIM/Camera/Cshot相册
                    val cameraCshotMatcher = cameraCshotPattern.matcher(path)
                    // The "0" fallback makes the later toLong return 0 for any path that matches
                    // neither layout.
                    cshotString1 = if (cameraCshotMatcher.matches()) {
                        cameraCshotMatcher.group(2).also {
                            FileLogger.debugWithTag("CameraCompatR",
                                "getCshotIdCompatR cshotString2: $it")
                        }
                    } else {
                        "0"
                    }
                }
                // The digit groups have no length limit, so a 20-digit ID is out of Long range;
                // toLong then throws NumberFormatException, the catch logs it and cshotId stays 0.
                cshotId = cshotString1.toLong()
            } catch (e: Exception) {
                FileLogger.warnWithTag("CameraCompatR", "getCshotIdCompatR error: $e")
            }
            FileLogger.debugWithTag("CameraCompatR", "getCshotIdCompatR cshotId: $cshotId")
        }
        return cshotId
    }

    /**
     * 获取系统相机Cshot目录下的图片ID
     * 按bucket_id分组，每个Cshot相册返回一条_id
     */
    fun getCshotIds(): ArrayList<Long> {
        // Only the camera layout is selected here, so album Cshot folders are not counted.
        val selection = StringBuilder(100).append(MediaStore.Images.Media.RELATIVE_PATH).
            append(" REGEXP '").append(cameraCshotPattern.pattern()).append("'").toString()
        val arrayList = ArrayList<Long>()
        val bundle = Bundle()
        // These literal keys are the values of ContentResolver.QUERY_ARG_SQL_SELECTION and
        // QUERY_ARG_SQL_GROUP_BY.
        bundle.putString("android:query-arg-sql-selection", selection)
        bundle.putString("android:query-arg-sql-group-by",
            MediaStore.Images.Media.BUCKET_ID)
        try {
            val contentResolver = MyApplication.appContext.contentResolver
            // Projects _id while grouping by BUCKET_ID, so each Cshot bucket contributes one image
            // _id instead of its bucket ID.
            val cursorQuery = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf("_id"),
                bundle,
                null
            )
            if (cursorQuery != null) {
                cursorQuery.use { cursor ->
                    while (cursor.moveToNext()) {
                        arrayList.add(cursor.getLong(0))
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag("CameraCompatR",
                "getIdsForCameraCshotCompatR error: $e")
        }
        return arrayList
    }

    /**
     * 获取我的相册下Cshot目录中的图片ID
     *
     * 匹配路径：[key/Cshot/ID/]
     * 按bucket_id分组，每个Cshot相册返回一条_id
     *
     * @param key 我的相册路径，为空时返回空列表
     * @return ArrayList<Long> 查询到的ID列表
     */
    fun getMyAlbumCshotIds(key: String): ArrayList<Long> {
        val arrayList = ArrayList<Long>()
        // An empty key returns an empty list without running a query.
        if (key.isNotEmpty()) {
            try {
                // The key is quoted, so a path with "(" or "+" in it matches itself literally.
                val patternStr = StringBuilder(100).append("(?i)(").
                    append(Pattern.quote(key)).append("Cshot/[1-9][0-9]*/)").toString()
                val cshotPattern = Pattern.compile(patternStr)
                val builder = StringBuilder(100)
                // 正则通过参数绑定传入，避免路径中的引号破坏查询语句
                builder.append(MediaStore.Images.Media.RELATIVE_PATH).
                    append(" REGEXP ?")
                FileLogger.debugWithTag("CameraCompatR",
                    "getIdsForMyAlbumCshotCompatR selection: $builder")
                val bundle = Bundle()
                bundle.putString("android:query-arg-sql-selection",
                    builder.toString())
                // The text of the compiled pattern, not the raw key, is bound to the "?"
                // placeholder.
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    arrayOf(cshotPattern.pattern()))
                bundle.putString("android:query-arg-sql-group-by",
                    MediaStore.Images.Media.BUCKET_ID)
                val context = MyApplication.appContext
                context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf("_id"),
                    bundle,
                    null
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 is _id, with one row per matching bucket.
                        arrayList.add(cursor.getLong(0))
                    }
                }
            } catch (e: Exception) {
                FileLogger.debugWithTag("CameraCompatR",
                    "getIdsForMyAlbumCshotCompatR error: $e")
            }
        }
        return arrayList
    }
}
