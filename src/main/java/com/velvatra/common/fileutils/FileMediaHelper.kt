/*
 * Bridges the app's file beans and Android's MediaStore through the content resolver. It asks the
 * scanner to index new paths, deletes and renames rows in place, and looks up media ids, titles,
 * paths and sizes. Lookups pick a table by the file type code (4 images, 16 video, 8 audio,
 * anything else the generic files table) and match rows by the _data path column. For image
 * viewing, getMediaImageIds filters a list to images and collectMediaIds splits their paths around
 * the tapped file. Those paths are resolved to ids in batches of at most 500 by
 * queryMediaIdsByPath, and trimMediaIds cuts the result back to 2000 ids around that file.
 */
package com.velvatra.common.fileutils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.text.TextUtils

import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils

import app.base.BaseFileBean
import app.compat2.MediaFileTypes
import app.compat2.MediaScanHelper
import data.MediaFileWrapper
import data.MediaStoreFileWrapper

import java.io.File
import java.util.Locale

object FileMediaHelper {

    private const val TAG: String = "FileMediaHelper"
    @JvmField
    val videoContentUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val audioContentUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val imagesContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val filesContentUri: Uri = MediaStore.Files.getContentUri("external")
    @JvmField
    val imageProjection: Array<String> = arrayOf(
        "_data", "datetaken", "orientation", "_id", "cshot_id", "_size", "date_modified",
        "_display_name"
    )
    @JvmField
    val fileProjection: Array<String> = arrayOf("_id", "_data", "_display_name", "_size", "date_modified", "mime_type")

    fun getFilesUri(): Uri {
        return filesContentUri
    }

    fun getImagesUri(): Uri {
        return imagesContentUri
    }

    /**
     * Inserts no row itself: the path is handed to the media scanner. This happens only when the
     * path is non-empty and FileManagerUtils.isDatabaseOperation accepts it; otherwise the method
     * returns silently.
     */
    fun insertIntoMediaStore(context: Context, absolutePath: String, scanScene: String) {
        if (absolutePath.isEmpty() || !FileManagerUtils.isDatabaseOperation(context, absolutePath)) {
            return
        }
        FileLogger.verboseWithTag(TAG, "insertFileMediaDB")
        MediaScanHelper.sendMediaScanner(absolutePath, scanScene)
    }
    
    /**
     * Wrapper beans already carry their MediaStore id and are answered without a query. Any other
     * bean is looked up by exact _data path in the table for its file type. Null comes back when
     * no row matches or the query throws, and a null bean that is not a wrapper fails at c!!.
     */
    fun getMediaId(c: BaseFileBean?): Int? {
        FileLogger.debugWithTag(TAG, "getFileMediaId()")

        when (c) {
            is MediaStoreFileWrapper -> return c.mediaIdValue
            is MediaFileWrapper -> return c.id
        }

        val contentResolver = MyApplication.getContext().contentResolver

        var uri: Uri = filesContentUri
        val projection = arrayOf("_id")
        var cursor: Cursor? = null

        // Type 4 selects the images table, 16 video and 8 audio; any other type keeps the generic
        // files table.
        val fileType = FileTypeHelper.getFileTypeOf(c!!.path)

        when (fileType) {
            4 -> uri = imagesContentUri
            16 -> uri = videoContentUri
            8 -> uri = audioContentUri
        }

        var id: Int? = null

        try {
            cursor = contentResolver.query(uri, projection, "_data = ?", arrayOf(c.path), null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                // Only the first matching row counts, and its id is read as a long and narrowed to
                // Int.
                val mediaId = cursor.getLong(0).toInt()
                id = mediaId
            } else {
                id = null
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, e.message)
            id = null
        } finally {
            cursor?.close()
        }

        return id
    }

    @JvmStatic
    fun hasMediaId(baseFileBean: BaseFileBean): Boolean {
        if (baseFileBean.localType != 4 || baseFileBean.size <= 0) {
            return false
        }
        val mediaId = getMediaId(baseFileBean)
        return mediaId != null
    }

    /**
     * Maps a path to a media_type value: 1 image, 2 audio and 3 video (the MediaStore constants),
     * 10003 for document types, otherwise 0. Empty paths, and paths whose type MediaFileTypes
     * cannot identify, return 0 before any further check.
     */
    fun getMediaType(path: String?): Int {
        if (TextUtils.isEmpty(path)) {
            return 0
        }
        val fileTypeInfo: MediaFileTypes.MediaFileType? =
            MediaFileTypes.getFileTypeInfo(path)
        if (fileTypeInfo == null) {
            return 0
        }

        var mediaType = 0

        when {
            MediaFileTypes.isImageFileType(fileTypeInfo.fileType) -> {
                mediaType = 1
            }
            MediaFileTypes.isAudioFileType(fileTypeInfo.fileType) -> {
                mediaType = 2
            }
            MediaFileTypes.isVideoFileType(fileTypeInfo.fileType) -> {
                mediaType = 3
            }
            MediaFileTypes.isDocFileType(fileTypeInfo.fileType) -> mediaType = 10003
        }

        // Below API 30, APKs and special file types get their own media types
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            val fileCategory =
                FileTypeHelper.getFileTypeForExtension(
                    FileTypeUtils.getFileExtension(path)
                )
            // When the extension has no category, 1 stands in, so isSpecialFileType decides on
            // that default. The APK check wins over the special-type check, and either one
            // overrides whatever the when above chose.
            val fileType = fileCategory ?: 1
            val mimeType = fileTypeInfo.mimeType
            if (MediaFileTypes.isApkMimeType(mimeType)) {
                mediaType = 10002
            } else if (FileTypeHelper.isSpecialFileType(fileType)) {
                mediaType = 10001
            }
        }

        return mediaType
    }

    /**
     * Returns the hash of the path lowercased in the default locale, as decimal text; null in
     * gives null. renameInMediaDb stores it as the bucket id, so paths differing only in letter
     * case share one bucket.
     */
    fun pathHash(str: String?): String? {
        return str?.lowercase(Locale.getDefault())?.hashCode()?.toString()
    }

    /**
     * Returns true in three cases: rows were removed, isDatabaseOperation rejects the path so
     * there is nothing to do, or a follow-up query finds no matching row left. Returns false for
     * an empty path or when the delete throws.
     */
    fun deleteFromMediaStore(file: BaseFileBean): Boolean {
        val context: Context = MyApplication.getAppContext()
        if (file.path.isNullOrEmpty()) {
            return false
        }
        if (!FileManagerUtils.isDatabaseOperation(context, file.path)) {
            return true
        }
        var files: Uri? = MediaStore.Files.getContentUri("external")
        if (files == null) {
            return false
        }
        var cursor: Cursor? = null
        val builderFiles = files.buildUpon()
        // Because files is reassigned to the built URI, the deletedata=false parameter goes with
        // every delete and query below.
        builderFiles.appendQueryParameter("deletedata", "false")
        files = builderFiles.build()
        val where: String
        val whereArgs: Array<String?>
        // Type 2 is handled as a directory: LIKE with an escape character matches every row below
        // it. Backslashes are escaped first, so the escapes added afterwards for % and _ are not
        // doubled again. For example, /sdcard/my_dir becomes /sdcard/my\_dir/%, so the underscore
        // matches only itself.
        if (file.localType == 2) {
            where = "_data like ? escape '\\'"
            whereArgs =
                arrayOf(file.path!!.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + File.separator + "%")

        } else {
            where = "_data = ?"
            whereArgs = arrayOf(file.path)
        }
        try {
            FileLogger.verboseWithTag(
                TAG,
                "uri=" + (files.toString() ?: "") + "|where =" + where + whereArgs[0]
            )
            // For a directory, the row of the directory itself is deleted first, because the child
            // pattern ending in /% cannot match it. That deletion is not included in count.
            if (file.localType == 2) {
                context.getContentResolver().delete(files, "_data = ?", arrayOf(file.path))
            }
            val count = context.getContentResolver().delete(files, where, whereArgs)
            FileLogger.verboseWithTag(TAG, "count =$count")
            if (count > 0) {
                return true
            }
            // A zero count alone is not failure. If no matching row remains, or the query returns
            // null, the entries are already gone and true is returned.
            cursor = context.getContentResolver().query(files, arrayOf("_id"), where, whereArgs, null)
            return cursor == null || cursor.count == 0
        } catch (e: Exception) {
            FileLogger.verboseWithTag(TAG, e.toString())

        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return false
    }

    /**
     * The three fixed MediaStore volume names pass through. Any other name passes only if every
     * character is a to f, 0 to 9 or '-'. For example, "1a2b-3c4d" passes, while "1A2B-3C4D",
     * "usb", empty and null all become VOLUME_INTERNAL.
     */
    fun sanitizeVolumeName(volumeName: String?): String {
        //默认传入的是 internal，就是直接返回了
        if (!TextUtils.isEmpty(volumeName)) {
            if (MediaStore.VOLUME_INTERNAL == volumeName) {
                return MediaStore.VOLUME_INTERNAL
            }
            if (MediaStore.VOLUME_EXTERNAL == volumeName) {
                return MediaStore.VOLUME_EXTERNAL
            }
            if (MediaStore.VOLUME_EXTERNAL_PRIMARY == volumeName) {
                return MediaStore.VOLUME_EXTERNAL_PRIMARY
            }
            val validVolumeName =
                volumeName!!.all {
                    it in 'a'..'f'
                            || it in '0'..'9'
                            || it == '-'
                }
            if (validVolumeName) {
                return volumeName
            }

            FileLogger.debugWithTag(TAG, "checkArgumentVolume Invalid volume: $volumeName")
            return MediaStore.VOLUME_INTERNAL
        } else {
            FileLogger.debugWithTag(TAG, "checkArgumentVolume volume is $volumeName")
            return MediaStore.VOLUME_INTERNAL
        }
    }

    /**
     * Only paths under /storage are resolved through StorageManager. The primary volume maps to
     * VOLUME_EXTERNAL_PRIMARY, and any other volume to its UUID lowercased in Locale.US and then
     * sanitized, so a null UUID ends as internal. Paths elsewhere, unknown volumes and a missing
     * service all give VOLUME_INTERNAL.
     */
    fun getVolumeName(file: File): String {
        if (FileUtils2.isPathUnder("/storage", file.absolutePath)) {
            val service = Context.STORAGE_SERVICE
            val context: Context = MyApplication.getAppContext()
            val sm: StorageManager =
                context.getSystemService(service) as? StorageManager ?: return MediaStore.VOLUME_INTERNAL

            val sv = sm.getStorageVolume(file)
            if (sv != null) {
                return if (sv.isPrimary) MediaStore.VOLUME_EXTERNAL_PRIMARY
                else sanitizeVolumeName(sv.uuid?.lowercase(Locale.US))
            }
            FileLogger.debugWithTag(TAG, "getVolume Unknown volume at $file")
        }
        return MediaStore.VOLUME_INTERNAL
    }

    /**
     * Unlike the fixed URIs above, this builds a per-volume table URI, so a file on removable
     * storage is addressed in that volume's table. It returns null only for an empty path.
     */
    fun getContentUriForType(type: Int, path: String): Uri? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val file: File = File(path)
        val volumeName = getVolumeName(file)

        var uri: Uri? = null
        if (8 == type) {
            uri = MediaStore.Audio.Media.getContentUri(volumeName)
        } else if (16 == type) {
            uri = MediaStore.Video.Media.getContentUri(volumeName)
        } else if (4 == type) {
            uri = MediaStore.Images.Media.getContentUri(volumeName)
        } else {
            uri = MediaStore.Files.getContentUri(volumeName)
        }

        return uri
    }

    @JvmStatic
    fun getMediaImageIds(curFile: BaseFileBean, fileList: List<BaseFileBean>?): ArrayList<String> {
        FileLogger.debugWithTag(TAG, "getMediaImgIds: fileList size=${fileList?.size}")
        //将fileList整理为图片集合
        val queryBeanList = ArrayList<BaseFileBean>()
        fileList?.forEach {
            if (it.localType == 4) {
                queryBeanList.add(it)
            }
        }

        //如果图片集合为空，添加点击得图片id
        if (queryBeanList.isEmpty()) {
            FileLogger.debugWithTag(TAG, "queryBeanList is empty")
            val imageIdList = arrayListOf<String>()
            val mediaId = getMediaId(curFile)
            if (mediaId != null) {
                imageIdList.add(mediaId.toString())
            }
            return imageIdList
        } else {
            val imageIdList = collectMediaIds(curFile, queryBeanList)
            FileLogger.debugWithTag(TAG, "getMediaImgIds: media size=${imageIdList.size}")
            // collectMediaIds can overshoot 2000 by up to one 500-path batch, so the list is cut
            // here.
            trimMediaIds(curFile, imageIdList)
            return imageIdList
        }
    }

    /**
     * 保证结果列表大小不能超过2000
     */
    @JvmStatic
    fun trimMediaIds(
        curFile: BaseFileBean,
        mediaIds: ArrayList<String>
    ) {
        // Lists of 2000 entries or fewer are left alone. Otherwise the window keeps the first 2000
        // when the tapped id is near the start, the last 2000 near the end, or 1000 on each side
        // of it. For example, with size 2600 and index 1500, entries 2500 to 2599 are cut, then 0
        // to 499, leaving 2000 with the id at 1000.
        if (mediaIds.size > 2000) {
            val clickId = getMediaId(curFile)?.toString() ?: (mediaIds.size / 2).toString()
            FileLogger.debugWithTag(
                TAG,
                "限制之前，文件位置 index=${mediaIds.indexOf(clickId)} mediaIds size=${mediaIds.size}"
            )
            while (mediaIds.size > 2000) {
                //保证当前文件在长度为2000的列表的中间
                val index = mediaIds.indexOf(clickId)
                val tempStartIndex: Int
                val tempEndIndex: Int
                if (index < 1000) {
                    tempStartIndex = 0
                    tempEndIndex = 2000
                } else if (index > mediaIds.size - 1000) {
                    tempStartIndex = mediaIds.size - 2000
                    tempEndIndex = mediaIds.size
                } else {
                    tempStartIndex = index - 1000
                    tempEndIndex = index + 1000
                }

                //缩小列表
                if (tempEndIndex > 0 && tempEndIndex < mediaIds.size) {
                    mediaIds.subList(tempEndIndex, mediaIds.size).clear()
                }
                if (1 <= tempStartIndex && tempStartIndex < index) {
                    mediaIds.subList(0, tempStartIndex).clear()
                }
            }
            FileLogger.debugWithTag(
                TAG, "限制之后，文件位置 index=${mediaIds.indexOf(clickId)} mediaIds size=${mediaIds.size}"
            )
        }
    }

    /**
     * Paths keep list order, so the ids follow queryBeanList. If the tapped path is not in the
     * list, only its own id is returned. Lists of up to 2000 paths go to a single
     * queryMediaIdsByPath call; larger ones are queried as a 2000-path window around the tap, with
     * the rest held in left and right arrays.
     */
    fun collectMediaIds(
        curBean: BaseFileBean,
        queryBeanList: List<BaseFileBean>
    ): ArrayList<String> {
        //从列表中得到照片id的集合
        val imageId = arrayListOf<String>()
        val imgIdList = arrayListOf<String>()
        val indexPos: Int
        var leftArray = arrayListOf<String>()
        var rightArray = arrayListOf<String>()

        queryBeanList.forEach {
            if (it.path != null) {
                imgIdList.add(it.path!!)
            }
        }
        val start = System.currentTimeMillis()

        //获取已点击的照片的位置
        indexPos = imgIdList.indexOf(curBean.path)

        if (indexPos < 0) {
            FileLogger.debugWithTag(TAG, "点击的文件不在被查询的列表里")
            val imageIdList = arrayListOf<String>()
            val mediaId = getMediaId(curBean)
            if (mediaId != null) {
                imageIdList.add(mediaId.toString())
            }
            return imageIdList
        }

        // For example, with 5000 paths and the tap at 3000, the right array takes paths 4000 to
        // 4999 and the left array 0 to 1999. Paths 2000 to 3999 stay in imgIdList for the first
        // query.
        if (imgIdList.size > 2000) {
            // 获取已点击的照片右边的照片id
            if (indexPos + 1000 < imgIdList.size) {
                rightArray = ArrayList(imgIdList.subList(indexPos + 1000, imgIdList.size))
                imgIdList.subList(indexPos + 1000, imgIdList.size).clear()
            } else {
                rightArray = arrayListOf()
            }
            //获取已点击的照片左边的照片id
            if (indexPos - 1000 > 0) {
                leftArray = ArrayList(imgIdList.subList(0, indexPos - 1000))
                imgIdList.subList(0, indexPos - 1000).clear()
            } else {
                leftArray = arrayListOf()
            }
            FileLogger.debugWithTag(
                TAG,
                "leftArray size=${leftArray.size}" + " fileDataList size=${imgIdList.size}" + " rightArray size=${rightArray.size}"
            )

            imageId.addAll(queryMediaIdsByPath(imgIdList.toTypedArray()))

            // Batches alternate. Up to 500 paths from the front of the right array are appended,
            // then up to 500 from the back of the left array are prepended, so ids grow outward
            // from the tap and keep list order. The loop ends once ids reach 2000 or both arrays
            // are empty.
            while (imageId.size < 2000 && (leftArray.isNotEmpty() || rightArray.isNotEmpty())) {
                if (rightArray.isNotEmpty()) {
                    // 循环遍历数组xxrightArray
                    val subListSize = 500
                    var startIndex = 0
                    val endIndex = if (rightArray.size > subListSize) subListSize else rightArray.size
                    val subList = rightArray.subList(startIndex, endIndex)
                    imageId.addAll(queryMediaIdsByPath(subList.toTypedArray()))
                    rightArray.subList(startIndex, endIndex).clear()
                    // The break skips that pass's left batch. The left batch has no such check, so
                    // the result can exceed 2000 before trimMediaIds runs.
                    if (imageId.size > 2000) {
                        break
                    }
                }
                if (leftArray.isNotEmpty()) {
                    // 循环遍历数组xxleftArray
                    val subListSize = 500
                    var endIndex = leftArray.size
                    val startIndex = if (leftArray.size > subListSize) leftArray.size - subListSize else 0
                    val subList = leftArray.subList(startIndex, endIndex)
                    imageId.addAll(0, queryMediaIdsByPath(subList.toTypedArray()))
                    leftArray.subList(startIndex, endIndex).clear()
                }
            }

            val end = System.currentTimeMillis()

            FileLogger.debugWithTag(
                TAG,
                "getMediaIdFromDataList: result size=${imageId.size}" + " time=${end - start}"
            )
            return imageId
        } else {
            val result = queryMediaIdsByPath(imgIdList.toTypedArray())
            val end = System.currentTimeMillis()
            FileLogger.debugWithTag(
                TAG,
                "getMediaIdFromDataList: result size=${result.size}" + " time=${end - start}"
            )
            return result
        }
    }

    /**
     * More than 500 paths are split into 500-path chunks, queried recursively and concatenated, so
     * each query binds at most 500 arguments. Only rows of the generic files table with a positive
     * _size match. Paths without a row, or with zero size, are dropped, so the result can be
     * shorter than the input. An exception empties only that chunk's result.
     */
    fun queryMediaIdsByPath(paths: Array<String>): ArrayList<String> {
        if (paths.size > 500) {
            val chunkedResult = arrayListOf<String>()
            paths.toList().chunked(500).forEach { chunkedResult.addAll(queryMediaIdsByPath(it.toTypedArray())) }
            return chunkedResult
        }
        val result = arrayListOf<String>()
        val context: Context = MyApplication.getContext()
        var cursor: Cursor? = null
        val contentResolver = context.contentResolver
        var uri: Uri
        val projection = arrayOf("_id")
        uri = filesContentUri
        // 在使用时，需要确保每个 ? 与 paths 中的路径一一对应
        var selection = "_data IN (${paths.joinToString(", ") { "?" }}) AND _size > 0"
        // Single quotes are doubled so paths stay valid SQL string literals
        val sortOrder = "CASE _data ${paths.mapIndexed { index, path ->
            "WHEN '${path.replace("'", "''")}' THEN $index"
        }.joinToString(" ")} END"
        try {
            // The CASE sort order maps each path to its position in paths, so ids come back in
            // input order. For example, paths [b, a] give b's id before a's, whatever order the
            // provider stores them in.
            cursor = contentResolver.query(uri, projection, selection, paths, sortOrder)
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getString(0)
                result.add(id)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getResult Exception: ${e.message}")
            result.clear()
        } finally {
            cursor?.close()
        }
        FileLogger.debugWithTag(TAG, "resultListSize ${result.size}")
        return result
    }

    /**
     * Uses the bean's own uri when set and reads the first row it yields; otherwise it matches
     * _data in the files table. The result is that row's title, or null when no row matches or the
     * query throws. A null bean throws inside the try at c?.path!!, so it also yields null.
     */
    fun queryTitle(context: Context, c: BaseFileBean?): String? {
        var title: String? = null
        var cursor: Cursor? = null

        val contentResolver = context.contentResolver

        var uri: Uri? = null

        var selection: String? = null
        var args: Array<String>? = null
        val projection = arrayOf("title")

        try {
            if (c?.uri != null) {
                uri = c?.uri
            } else {
                uri = getFilesUri()
                selection = "_data = ?"
                args = arrayOf(c?.path!!)
            }

            cursor = contentResolver.query(uri!!, projection, selection, args, null)

            if (cursor != null) {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    title = cursor.getString(0)
                    FileLogger.debugWithTag(TAG, "title =$title")
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, e.message)
        } finally {
            cursor?.close()
        }

        return title
    }

    /**
     * Rewrites the old row in place to describe the new path. The data path and display name are
     * always written; mime type, media type, title and bucket columns only when they change or
     * apply. Returns false for empty paths, and true without touching the database when
     * isDatabaseOperation rejects the new path.
     */
    fun renameInMediaDb(context: Context, oldFile: BaseFileBean, newFile: BaseFileBean): Boolean{
        if (oldFile.path.isNullOrEmpty() || newFile.path.isNullOrEmpty()) {
            return false
        }
        if (!FileManagerUtils.isDatabaseOperation(context, newFile.path)) {
            return true
        }
        val uri = getContentUriForType(oldFile.localType, oldFile.path!!) ?: return false
        val selectionArgs = arrayOf(oldFile.path)
        val name = newFile.displayName
        val values = ContentValues()
        values.put(MediaStore.Files.FileColumns.DATA, newFile.path)
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name)
        val oldMimeType = MediaFileTypes.getMimeTypeForFile(oldFile.path)
        val newMimeType = MediaFileTypes.getMimeTypeForFile(newFile.path)

        if (!TextUtils.equals(oldMimeType, newMimeType)) {
            FileLogger.debugWithTag("FileMediaHelper", "updateFileNameInMediaDB: oldMimeType=" + oldMimeType + ", newMimeType=" + newMimeType)
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, newMimeType)
        }

        // Names that FileVisibility.isDotName accepts get media type 0. Otherwise a non-zero old
        // type carries over whatever the new extension is, and getMediaType on the new path is
        // used only when the old type was 0.
        val oldMediaType = if (FileVisibility.isDotName(oldFile.displayName)) {
            0
        } else {
            FileTypeHelper.getFileTypeFor(oldFile.localType, oldFile.path)
        }
        val newMediaType = if (FileVisibility.isDotName(name)) {
            0
        } else {
            oldMediaType.takeIf { it != 0 }
                ?: getMediaType(newFile.path)
        }
        if (oldMediaType != newMediaType) {
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, newMediaType)
            FileLogger.debugWithTag("FileMediaHelper", "updateFileNameInMediaDB: oldMediaType=" + oldMediaType + ", newMediaType=" + newMediaType)
        }

        // The title is the name before its first dot: "a.b.jpg" gives "a" and a name without a dot
        // is used whole. A name starting with a dot gives index 0, so no title is written.
        val index = name?.indexOf(".") ?: -1
        var fileNamewithoutExt: String? = null
        if (index > 0) {
            fileNamewithoutExt = name?.substring(0, index)
        } else if (index < 0) {
            fileNamewithoutExt = name
        } else {
            fileNamewithoutExt = null
        }

        if (fileNamewithoutExt != null) {
            // Titles containing either of the two slow-motion markers are kept. When the title
            // lookup returns null, the new title is written.
            val title = queryTitle(context, oldFile)?.lowercase(Locale.getDefault())
            if (title == null
                || (!title.contains("oppo_0slow_motion_hsr") && !title.contains(
                    "oppo_0slow_motion_hfr"))
            ) {
                values.put(MediaStore.Files.FileColumns.TITLE, fileNamewithoutExt)
            }
        }

        // Bucket values come from the old file's parent directory. They are set only if that
        // directory exists and the old type is 16 or 4.
        val parent = File(oldFile.path).parentFile
        var bucketDisplayName: String? = null
        var bucketId: String? = null
        if (parent != null && parent.exists()) {
            bucketDisplayName = parent.name
            bucketId = pathHash(parent.absolutePath)
        }
        // Update bucket columns for images and videos
        if (bucketDisplayName != null && bucketId != null && (oldFile.localType == 16 || oldFile.localType == 4)) {
            values.put(MediaStore.Images.Media.BUCKET_ID, bucketId)
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketDisplayName)
        }

        try {
            // The first attempt uses the per-volume table for the old type. Zero updated rows or
            // an exception repeats the same update against the generic files table.
            val rowsUpdated = context.contentResolver.update(uri, values, MediaStore.MediaColumns.DATA + " = ?", selectionArgs)
            if (rowsUpdated <= 0) {
                FileLogger.debugWithTag("FileMediaHelper", "updateFileNameInMediaDB, Uri is wrong for audio/video/image, do again with file uri!")
                return updateByFileUri(context, values, MediaStore.MediaColumns.DATA + " = ?", selectionArgs)
            } else {
                return true
            }
        }catch (e: Exception){
            FileLogger.errorWithTag("FileMediaHelper", e.message)
            return updateByFileUri(context, values, MediaStore.MediaColumns.DATA + " = ?", selectionArgs)
        }
    }

    // Retries the update against the generic files URI
    fun updateByFileUri(
        context: Context, values: ContentValues, selection: String?, selectionArgs: Array<String?>?
    ): Boolean {
        // Any non-negative row count returns true, including zero; only an exception returns
        // false.
        try {
            val uri1 = filesContentUri
            val rowsUpdated3 = context.contentResolver.update(uri1, values, selection, selectionArgs)
            return rowsUpdated3 >= 0
        } catch (ex: Exception) {
            FileLogger.debugWithTag("FileMediaHelper", "doAgainWithFileUri, but still error! " + ex.message)
            return false
        }
    }

    /**
     * Reads the _data column of the first row the URI yields. Returns null when there is no row,
     * the column is null, or the query throws.
     */
    fun getDataPath(context: Context, uri: Uri): String? {
        var path: String? = null
        var cursor: Cursor? = null
        val projection = arrayOf(MediaStore.MediaColumns.DATA)

        try {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0)
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag("FileMediaHelper", e.message)
        } finally {
            cursor?.close()
        }

        return path
    }
    
    /**
     * Always returns a new bean. A null uri gives an empty name and path with size 0. When the
     * query finds no row or throws, the bean keeps whatever defaults BaseFileBean has.
     */
    fun queryFileInfo(context: Context, uri: Uri?): BaseFileBean {
        val fileBean = BaseFileBean()
        if (uri == null) {
            fileBean.displayName = ""
            fileBean.size = 0L
            fileBean.path = ""
            return fileBean
        }
        var cursor: Cursor? = null
        val projection = arrayOf(
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )
        try {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                fileBean.displayName = cursor.getString(0)
                fileBean.size = cursor.getLong(1)
                fileBean.path = cursor.getString(2)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag("FileMediaHelper", e.message)
        } finally {
            cursor?.close()
        }
        return fileBean
    }
}
