package com.velvatra.common.utils

import com.oplus.media.MediaFile

/**
 * File types and mime types on builds without the platform's own media type table. The types
 * follow from the file's extension, through the same lookup as the platform class.
 */
object MediaTypeUtils {
    @JvmStatic
    fun isDocFileType(fileType: Int): Boolean = MediaFile.isDocFileType(fileType)

    @JvmStatic
    fun isImageFileType(fileType: Int): Boolean = MediaFile.isImageFileType(fileType)

    @JvmStatic
    fun isVideoFileType(fileType: Int): Boolean = MediaFile.isVideoFileType(fileType)

    @JvmStatic
    fun isAudioFileType(fileType: Int): Boolean = MediaFile.isAudioFileType(fileType)

    @JvmStatic
    fun getFileTypeInfo(filePath: String?): MediaFile.MediaFileType? = MediaFile.getFileType(filePath)

    /** The mime type for the file's extension, or "" when it has none that is known. */
    @JvmStatic
    fun getMimeTypeForFile(fileName: String?): String = MediaFile.getMimeTypeForFile(fileName) ?: ""

    @JvmStatic
    fun isApkMimeType(mimeType: String?): Boolean = MediaFile.isApkMimeType(mimeType)
}
