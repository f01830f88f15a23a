/*
 * Builds content URIs for file paths. Directories get tree document URIs from the external storage
 * documents provider. Files under storage roots or OTG paths, or any file when forced, get plain
 * document URIs. Other files are looked up in MediaStore by path, inserted if missing, and turned
 * into media document URIs, with a document URI as the fallback. Document ids take the form
 * "volume:subpath", and getVolumeName and getVolumeSubPath check the external SD dir, storage
 * roots and OTG path in the same order.
 */
package com.velvatra.common.fileutils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import java.io.File

object MediaUriGenerator {

    @JvmStatic
    fun getUriForPath(path: String, forceDocumentUri: Boolean): Uri {
        if (File(path).isDirectory) {
            return getTreeUri(path)
        }
        if (VolumeEnvironment.isInStorageRoot(
                MyApplication.getContext(),
                path
            ) || VolumeEnvironment.isUnderOtgPath(MyApplication.getContext(), path)
            || forceDocumentUri
        ) {
            return getDocumentUri(path)
        }
        return resolveMediaUri(path)
    }

    @JvmStatic
    fun getDocumentUri(path: String): Uri {
        val uri = DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "${getVolumeName(path)}:${getVolumeSubPath(path)}"
        )
        return uri
    }

    @JvmStatic
    fun getTreeUri(path: String): Uri {
        val uri = DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents",
            "${getVolumeName(path)}:${getVolumeSubPath(path)}"
        )
        return uri
    }

    /**
     * Returns the path relative to its volume root, with no leading or trailing slash, or an empty
     * sub path when no branch matches.
     */
    private fun getVolumeSubPath(path: String): String {
        val context = MyApplication.getContext()
        val storageVolumePaths = VolumeEnvironment.getStorageVolumePaths(context)
        val externalSdDir = VolumeEnvironment.resolveExternalSdDir(context)
        if (path.startsWith(externalSdDir)) {
            return path.replace(externalSdDir, "").removePrefix("/").removeSuffix("/")
        }
        if (VolumeEnvironment.isInStorageRoot(context, path)) {
            // Uses contains rather than a prefix test, so the first root in the list that appears
            // anywhere in the path wins.
            storageVolumePaths.forEach { rootPath ->
                if (path.contains(rootPath)) {
                    return path.replace(rootPath, "").removePrefix("/").removeSuffix("/")
                }
            }
        } else if (VolumeEnvironment.isUnderOtgPath(context, path)) {
            val otgPath = VolumeEnvironment.getOtgSdPath(context)
            return path.removePrefix(otgPath).removePrefix("/").removeSuffix("/")
        }
        return ""
    }

    /**
     * Searches the collection picked from the file extension for a row whose DATA equals the path.
     * The first row's id is appended to that same collection URI. Returns null if the query yields
     * no cursor or no row, and the cursor is closed by use.
     */
    fun queryMediaId(path: String, context: Context): Uri? {
        val mediaContentUri = getMediaContentUri(path)
        context.contentResolver.query(
            mediaContentUri,
            arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.DATA} = ?",
            arrayOf(path),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = cursor.getLong(columnIndex)
                return ContentUris.withAppendedId(mediaContentUri, id)
            }
        }
        return null
    }

    /**
     * For storage roots and OTG, the volume name is the last segment of the root path. Example:
     * the root "/a/b/VOL" gives "VOL".
     */
    private fun getVolumeName(path: String): String {
        val context = MyApplication.getContext()
        val volumeSdDir = VolumeEnvironment.resolveExternalSdDir(context)
        if (path.startsWith(volumeSdDir)) {
            return "primary"
        }
        if (VolumeEnvironment.isInStorageRoot(context, path)) {
            VolumeEnvironment.getStorageVolumePaths(context).forEach { rootPath ->
                if (path.contains(rootPath)) {
                    return rootPath.substring(rootPath.lastIndexOf("/")).removePrefix("/")
                        .removeSuffix("/")
                }
            }
        } else if (VolumeEnvironment.isUnderOtgPath(context, path)) {
            val otgName = VolumeEnvironment.getOtgSdPath(context)
            return otgName.substring(otgName.lastIndexOf("/")).removePrefix("/").removeSuffix("/")
        }
        return ""
    }

    /**
     * DATE_ADDED is the current time and DATE_MODIFIED the file's last-modified time, both
     * converted from milliseconds to seconds. Any failure during insert is logged and yields null.
     */
    fun insertIntoMediaStore(filePath: String, context: Context): Uri? {
        val file = File(filePath)
        if (!file.exists()) {
            FileLogger.errorWithTag("MediaUriGenerator", "File does not exist: $filePath")
            return null
        }

        val uri = MediaUriGenerator.getMediaContentUri(filePath)

        val mimeType = MediaUriGenerator.getMimeType(filePath)
        val relativePath = MediaUriGenerator.getRelativePath(filePath)

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, filePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }

        return try {
            context.contentResolver.insert(uri, values)
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(
                "MediaUriGenerator",
                "Error inserting file to MediaStore",
                e
            )
            null
        }
    }

    /**
     * Tries lookup first, then insertion, and only falls back to a document URI when both give no
     * media URI.
     */
    private fun resolveMediaUri(path: String): Uri {
        var mediaId: Uri? = queryMediaId(path, MyApplication.getContext())
        if (mediaId == null) {
            mediaId = insertIntoMediaStore(path, MyApplication.getContext())
        }
        if (mediaId == null) {
            val documentId = getDocumentUri(path)
            FileLogger.debugWithTag("MediaUriGenerator", "generateDocumentUri finalMediaUri $documentId")
            return documentId
        }
        return toMediaDocumentUri(mediaId)
    }

    /**
     * The media type comes from substrings of the collection URI. Example: an image row with id 42
     * gives "image:42", and a Files collection row gives "document:42".
     */
    private fun toMediaDocumentUri(mediaUri: Uri): Uri {
        val mediaId: Long = ContentUris.parseId(mediaUri)
        val mediaUrlString = mediaUri.toString()
        val mediaType =
            when {
                mediaUrlString.contains("images") -> "image"
                mediaUrlString.contains("video") -> "video"
                mediaUrlString.contains("audio") -> "audio"
                else -> "document"
            }
        val uri = DocumentsContract.buildDocumentUri(
            "com.android.providers.media.documents",
            "$mediaType:$mediaId"
        )
        return uri
    }

    private fun getMediaType(filePath: String): MediaType {
        // Lowercased so that, for example, "A.JPG" maps to IMAGE.
        val extension = getFileExtension(filePath).lowercase()
        val mediaType = when (extension) {
            "jpg", "jpeg", "png", "gif", "webp" -> MediaType.IMAGE
            "mp4", "mkv", "avi", "mov", "flv" -> MediaType.VIDEO
            "mp3", "wav", "ogg", "flac", "m4a" -> MediaType.AUDIO
            else -> MediaType.OTHER
        }
        return mediaType
    }

    /**
     * Takes the text after the last dot in the whole path. "a.tar.gz" gives "gz", while "name." or
     * a path with no dot gives an empty string.
     */
    fun getFileExtension(filePath: String): String {
        val lastDotIndex = filePath.lastIndexOf('.')
        if (lastDotIndex == -1 || lastDotIndex == filePath.length - 1) {
            return ""
        }
        return filePath.substring(lastDotIndex + 1)
    }

    private fun getMediaContentUri(filePath: String): Uri {
        // Extensions not in the table use the generic external Files collection.
        val uri = when (getMediaType(filePath)) {
            MediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }
        return uri
    }

    private fun getMimeType(filePath: String): String? =
        FileTypeHelper.getMimeTypeByType(FileTypeHelper.getFileType(filePath))

    /**
     * Checks folders in a fixed order, so the first match wins. Example:
     * "/x/Download/Pictures/a.jpg" gives the Pictures directory, because Pictures is checked
     * before Download.
     */
    private fun getRelativePath(filePath: String): String {
        return when {
            filePath.contains("/Pictures/") ->
                "${Environment.DIRECTORY_PICTURES}/"

            filePath.contains("/Movies/") ->
                "${Environment.DIRECTORY_MOVIES}/"

            filePath.contains("/Download/") ->
                "${Environment.DIRECTORY_DOWNLOADS}/"

            filePath.contains("/Documents/") ->
                "${Environment.DIRECTORY_DOCUMENTS}/"

            filePath.contains("/Music/") ->
                "${Environment.DIRECTORY_MUSIC}/"

            else -> ""
        }
    }

    private enum class MediaType {
        IMAGE, VIDEO, AUDIO, OTHER
    }
}
