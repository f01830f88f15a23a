/*
 * Adds helpers for remote previews to the shared preview view model: it creates an empty, uniquely
 * named PNG in the cache's remotePic folder, exposes it through ThumbnailProvider, reads the
 * device id from FileOperations settings, and formats byte counts.
 */
package com.oplus.filemanager.preview.remote

import android.content.Context
import android.net.Uri
import app.filemanager.service.FileOperations
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.remotedevice.provider.ThumbnailProvider
import java.io.File
import java.io.IOException
import java.util.UUID

class RemotePreviewViewModel : PreviewViewModel() {

    companion object {
        private const val TAG = "RemotePreviewViewModel"
    }

    // 确保创建文件的时候，父目录是存在的
    fun ensureParentDir(file: File) {
        if (file.parentFile?.exists() == false) {
            file.parentFile?.mkdirs()
        }
    }

    /**
     * A createNewFile failure is only logged, and the File is returned either way, so the file may
     * not exist on disk.
     */
    fun createPicFile(context: Context): File {
        val fileName = UUID.randomUUID().toString()
        val picDir = File(context.cacheDir, "remotePic")
        val file = File(picDir, "$fileName.png")
        ensureParentDir(file)
        try {
            file.createNewFile()
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, "createUri error ${e.message}")
        }
        return file
    }

    fun getPicUri(context: Context, picFile: File): Uri {
        return ThumbnailProvider.getContentUri(context, "filemanager.thumbnail.provider", picFile)
    }

    /**
     * Gives an empty string when FileOperations or its settings cannot be resolved.
     */
    fun getDeviceId() : String {
        val service: FileOperations? = LazyResolver.injectFactory<FileOperations>()
        val settings = service?.settings
        return if (settings != null) settings.deviceId.toString() else ""
    }

    /**
     * Steps are powers of 1024, e.g. 1536 gives 1.5KB. In the MB and GB branches integer division
     * drops remainders before the final float step, e.g. 1,049,088 gives 1.0MB. The default locale
     * picks the decimal separator.
     */
    fun formatFileSize(sizeInBytes: Long): String {
        return when {
            sizeInBytes < 1024 -> "$sizeInBytes" + "B"
            sizeInBytes < 1024 * 1024 -> String.format("%.1f", sizeInBytes / 1024.0f) + "KB"
            sizeInBytes < 1024 * 1024 * 1024 -> String.format("%.1f", sizeInBytes / 1024 / 1024.0f) + "MB"
            else -> String.format("%.1f", sizeInBytes / 1024 / 1024 / 1024.0f) + "GB"
        }
    }


}
