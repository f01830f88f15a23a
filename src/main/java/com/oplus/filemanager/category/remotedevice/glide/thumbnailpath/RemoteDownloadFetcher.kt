/*
 * Fetches a remote file's thumbnail for Glide as a Bitmap. loadData looks up a TransferService and
 * asks it for a thumbnail of the bean's original path at the requested size, using the device id
 * read from the FileOperations settings. It then decodes the Base64 image handed to the
 * StatsCallback and passes the result to Glide. The decoded bitmap stays in a field until cleanup
 * or cancel clears it. The cancelled flag is read only once, at the start of loadData, so cancel
 * stops a load only if that load has not yet begun.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnailpath

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.remotedevice.download.bean.DownloadRemoteFileBean
import java.util.Base64
import app.filemanager.service.FileOperations
import app.filemanager.service.StatsCallback
import app.filemanager.service.TransferService
import bean.ThumbnailInfo

class RemoteDownloadFetcher(
    val context: Context,
    private val downloadRemoteFileBean: DownloadRemoteFileBean,
    private val width: Int,
    private val height: Int
) : DataFetcher<Bitmap> {
    private var bitmap: Bitmap? = null

    /**
     * Volatile because Glide may call cancel on a different thread from the one running loadData.
     */
    @Volatile
    private var cancelled = false

    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

    override fun cleanup() {
        bitmap = null
    }

    override fun cancel() {
        cancelled = true
        if (bitmap != null) {
           bitmap = null
        }
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun loadData(
        priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>
    ) {
        // A cancelled request is reported to Glide as null data, not as a failure.
        if (cancelled) {
            callback.onDataReady(null)
            return
        }
        val path = downloadRemoteFileBean.originalPath
        FileLogger.i(tag, "remoteThumbnailGlideBean path: $path")
        val transferService = LazyResolver.injectFactory<TransferService>()
        if (transferService == null) {
            callback.onLoadFailed(IllegalStateException("TransferService not available"))
            return
        }
        // The Glide callback is completed only from onStatsReady, so Glide hears nothing until the
        // service calls back.
        transferService.transferStats(
            getDeviceId(), path, width, height, object : StatsCallback {
                override fun onStatsReady(thumbnailInfo: ThumbnailInfo) {
                    val base64Data = thumbnailInfo.base64
                    FileLogger.i(tag, "remoteBase64 : $base64Data")
                    // A missing or empty Base64 payload is reported as null data rather than as a
                    // load failure.
                    if (!base64Data.isNullOrEmpty()) {
                        val bitmapBytes = Base64.getDecoder().decode(base64Data)
                        // decodeByteArray returns null for bytes that are not a decodable image,
                        // and that null then reaches Glide as the data.
                        bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
                        callback.onDataReady(bitmap)
                    } else {
                        callback.onDataReady(null)
                    }

                }

            }
        )

    }

    private fun getDeviceId(): String{
        // Either a missing FileOperations or missing settings makes the device id fall back to an
        // empty value.
        val settings = LazyResolver.injectFactory<FileOperations>()?.getSettings()
        return if (settings == null) "" else "${settings.deviceId}"
    }

    companion object {
        private const val tag = "RemoteThumbnailPathFetcher"
    }

}
