/*
 * Fetches one thumbnail Bitmap of a remote file for Glide. loadData asks a resolved
 * TransferService for a thumbnail of the requested width and height on this device id, decodes the
 * Base64 image text it returns, and passes the Bitmap or null to Glide's callback. The cancelled
 * flag and the bitmap field are shared by loadData, cancel and cleanup, and the flag is read only
 * before the request starts.
 */
package com.oplus.filemanager.category.remotedevice.glide.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.base.RemoteFileBean
import app.filemanager.service.FileOperations
import app.filemanager.service.TransferService
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import java.util.Base64

class RemoteThumbnailFetcher(
    private val context: Context,
    private val remoteFileBean: RemoteFileBean,
    private val width: Int,
    private val height: Int
) : DataFetcher<Bitmap> {
    /**
     * This is set by cancel and read once at the start of loadData, so a cancel that comes later
     * does not stop a request that is already running.
     */
    @Volatile
    private var cancelled: Boolean = false
    private var bitmap: Bitmap?=null
    override fun cleanup() {
        bitmap = null
    }

    override fun cancel() {
        cancelled = true
        bitmap = null
    }

    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        if (cancelled) {
            callback.onDataReady(null)
            return
        }

        FileLogger.infoWithTag(
            TAG,
            "remoteFileBean.originalPath: ${remoteFileBean.originalPath}"
        )
        val path = remoteFileBean.originalPath
        FileLogger.infoWithTag(TAG, "RemoteThumbnailFetcher path: $path")

        val transferService = LazyResolver.injectFactory<TransferService>()
        // If no TransferService is resolved, the callback reports null data.
        if (transferService == null) {
            callback.onDataReady(null)
            return
        }
        // The result comes back in this lambda, and each branch inside it calls onDataReady once,
        // with a Bitmap or with null.
        transferService.transferStats(getDeviceId(), path, width, height) { thumbnailInfo ->
            val remoteBase64: String? = thumbnailInfo.base64
            FileLogger.infoWithTag(
                TAG,
                "remoteBase64 : $remoteBase64"
            )

            // A null or empty string goes to the null branch. Any other text is decoded with the
            // basic Base64 decoder, and BitmapFactory returns null if the bytes are not an image.
            remoteBase64?.takeIf { it.isNotEmpty() }?.let {
                val binary = Base64.getDecoder()
                    .decode(it)
                bitmap = BitmapFactory.decodeByteArray(binary, 0, binary.size)
                callback.onDataReady(bitmap)
            } ?: run {
                callback.onDataReady(null)
            }
        }
    }

    /**
     * The settings' deviceId is returned as text. If FileOperations cannot be resolved or its
     * settings are null, an empty string is returned.
     */
    fun getDeviceId(): String {
        return LazyResolver.injectFactory<FileOperations>()?.getSettings()
            .let { if (it != null) "${it.deviceId}" else "" }
    }

    companion object {
        const val TAG = "RemoteThumbnailFetcher"
    }

}
