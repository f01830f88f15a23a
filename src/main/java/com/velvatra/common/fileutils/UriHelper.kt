/*
 * Turns file beans into content URIs that can be shared, and turns such URIs back into beans. A
 * URI comes from one of two sources: a MediaStore row found by matching the DATA column to the
 * file path, or a FileProvider URI built from the path. getFileUri and getFileUriForDragDrop check
 * the path, add grant flags to the caller's intent and classify the file. getFileUriInOrder then
 * tries one source and falls back to the other when the first yields null. getFileBeanFromUri goes
 * the other way, reading one MediaStore row into a new BaseFileBean.
 */
package com.velvatra.common.fileutils

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.category.OtaConfig
import app.fileprovider.FileUriProvider
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import data.MediaFileWrapper
import data.MediaStoreFileWrapper
import java.io.File
import org.apache.commons.io.FilenameUtils

object UriHelper {
    private const val TAG = "UriHelper"

    /**
     * These type codes are compared with FileTypeHelper results; TYPE_FILE is also the fallback
     * local type when an extension is not recognised.
     */
    private const val TYPE_FILE = 1
    private const val TYPE_IMAGE = 4
    private const val TYPE_AUDIO = 8
    private const val TYPE_VIDEO = 16

    @JvmField
    val VIDEO_MEDIA_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val AUDIO_MEDIA_URI: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val IMAGES_MEDIA_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    @JvmField
    val FILE_URI: Uri = MediaStore.Files.getContentUri("external")

    /** Maps a category (1 image, 2 audio, 4 video) to its media store uri. */
    @JvmStatic
    fun getMediaUri(category: Int): Uri {
        return when (category) {
            1 -> IMAGES_MEDIA_URI
            2 -> AUDIO_MEDIA_URI
            4 -> VIDEO_MEDIA_URI
            else -> FILE_URI
        }
    }

    /**
     * Returns null for an empty path, and returns the bean's own uri unchanged for DFM paths,
     * adding no grant flags in that case; otherwise the intent, if given, gets read and write
     * grants before the URI is resolved.
     */
    @JvmStatic
    fun getFileUri(
        file: BaseFileBean,
        intent: Intent? = null,
        parentFileType: Int? = null,
        isPreferMediaUri: Boolean = true,
        isFromShare: Boolean = false,
    ): Uri? {
        val path = file.path
        if (path.isNullOrEmpty()) {
            Logger2.debugWithTag(TAG, "getFileUri: file path or context is null")
            return null
        }

        if (StorageUtils.isDfmPath(file.path)) {
            return file.uri
        }

        intent?.let {
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        val resolvedParentType = resolveParentType(parentFileType, path)
        val fileType = FileTypeHelper.resolveType(MyApplication.context, resolvedParentType, path)

        val windowsFlag = isFromShare || fileType == TYPE_IMAGE || fileType == TYPE_VIDEO
        // The media URI is tried first only if the caller allows it and the file is shared, an
        // image or a video, or flag C is off; for example an audio file that is not shared, with
        // flag C on, gets a FileProvider URI first.
        val isPreferMediaUriActual = isPreferMediaUri && (windowsFlag || !FeatureCompat.isFlagCEnabled())

        val uri = getFileUriInOrder(file, isPreferMediaUriActual)
        Logger2.debugWithTag(TAG, "getFileUri: type=$fileType, path=${file.path}, uri=$uri")
        return uri
    }

    /**
     * Returns null when either argument is null, when the query finds no row or when it throws.
     * Only the first row is read.
     */
    fun getFileBeanFromUri(context: Context?, uri: Uri?): BaseFileBean? {
        if (context == null || uri == null) return null

        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
        )

        var fileBean: BaseFileBean? = null

        try {
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val bean = BaseFileBean()
                    // fileBean is set before its fields are filled, so an exception while reading
                    // a column returns a partly filled bean rather than null.
                    fileBean = bean
                    bean.path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                    bean.displayName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                    val extension = FilenameUtils.getExtension(bean.displayName)
                    bean.localType = FileTypeHelper.getTypeForExtension(extension) ?: TYPE_FILE
                    bean.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
                    bean.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE))
                    bean.uri = uri
                }
            }
        } catch (e: Exception) {
            Logger2.debugWithTag(TAG, e.message)
        }

        Logger2.debugWithTag(TAG, fileBean?.toString())
        return fileBean
    }

    @JvmStatic
    fun getFileUriForAnalyze(fileBean: BaseFileBean): Uri? {
        Logger2.debugWithTag(TAG, "getFileMediaUri()")

        // Media wrapper beans that already carry a uri skip the query.
        if ((fileBean is MediaStoreFileWrapper || fileBean is MediaFileWrapper) && fileBean.uri != null) {
            return fileBean.uri
        }

        val contentResolver = MyApplication.context.contentResolver
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        val fileType = FileTypeHelper.getTypeForPath(fileBean.path)
        // The collection is picked by path type so the returned id belongs to that collection; any
        // other type searches FILE_URI.
        val uri = when (fileType) {
            TYPE_IMAGE -> IMAGES_MEDIA_URI
            TYPE_AUDIO -> AUDIO_MEDIA_URI
            TYPE_VIDEO -> VIDEO_MEDIA_URI
            else -> FILE_URI
        }

        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                uri,
                projection,
                MediaStore.Files.FileColumns.DATA + " = ?",
                arrayOf(fileBean.path),
                null,
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                // Only the first matching row is used; its _ID is appended, giving a URI of the
                // form collection/id.
                return ContentUris.withAppendedId(uri, cursor.getLong(0))
            }
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, e.message)
        } finally {
            // Runs on the early return as well, so the cursor is closed on every path.
            cursor?.close()
        }
        return null
    }

    /**
     * Each source is tried at most once; null comes back only when both fail.
     */
    fun getFileUriInOrder(fileBean: BaseFileBean, preferMediaUri: Boolean): Uri? {
        return if (preferMediaUri) {
            getFileUriForAnalyze(fileBean) ?: getFileProviderUri(fileBean.path)
        } else {
            getFileProviderUri(fileBean.path) ?: getFileUriForAnalyze(fileBean)
        }
    }

    fun getFileProviderUri(path: String?): Uri? {
        if (path.isNullOrEmpty()) return null
        Logger2.debugWithTag(TAG, "getFileProviderUri()")
        val uri: Uri?
        if (AndroidVersion.isAtLeastApi30()) {
            uri = FileProvider.getUriForFile(
                MyApplication.context,
                OtaConfig.packageName,
                File(path),
            )
        } else {
            uri = Injector.injectFactory<FileUriProvider>()?.getShareUri(
                MyApplication.context,
                OtaConfig.fileProviderAuthority,
                File(path),
            ) ?: FileProvider.getUriForFile(
                MyApplication.context,
                OtaConfig.packageName,
                File(path),
            )
        }
        return uri
    }

    private fun resolveParentType(parentFileType: Int?, path: String): Int {
        val type = parentFileType ?: FileTypeHelper.getTypeForPath(path)
        // A caller-supplied type is used as is unless it is TYPE_FILE; with a null parentFileType
        // and a path typed 1, the detailed type for the path is returned instead.
        return if (type == TYPE_FILE) FileTypeHelper.getDetailedTypeForPath(path) else type
    }

    /**
     * Unlike getFileUri, this has no DFM shortcut and always prefers the media URI; the resolved
     * type is only logged.
     */
    @JvmStatic
    fun getFileUriForDragDrop(file: BaseFileBean, intent: Intent? = null, parentFileType: Int? = null): Uri? {
        val path = file.path
        if (path.isNullOrEmpty()) {
            Logger2.debugWithTag(TAG, "getFileUriForDragDrop: file path or context is null")
            return null
        }

        intent?.let {
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        val resolvedParentType = resolveParentType(parentFileType, path)
        val fileType = FileTypeHelper.resolveType(MyApplication.context, resolvedParentType, path)
        val uri = getFileUriInOrder(file, true)
        Logger2.debugWithTag(TAG, "getFileUriForDragDrop: type=$fileType, path=${file.path}, uri=$uri")
        return uri
    }
}
