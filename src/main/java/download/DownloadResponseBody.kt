/*
 * Wraps an OkHttp response body so that reading it reports download percentage to a listener and
 * can be cut short. source() lazily builds one buffered, counting source over the wrapped body's
 * source and caches it, so every caller shares the same byte count. Each read checks the
 * WorkStateHolder, and once it is stopped the read reports completion and returns -1 as end of
 * stream. close() releases the wrapped body, its source and the cached buffer, then calls start()
 * on the same holder.
 */
package download

import com.velvatra.common.utils.FileLogger
import okhttp3.internal.closeQuietly
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import app.pelnoto.WorkStateHolder
import app.download2.DocumentDownloadListener

class DownloadResponseBody(
    private val responseBody: ResponseBody,
    private val listener: DocumentDownloadListener,
    private val controller: WorkStateHolder
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null
    override fun close() {
        super.close()
        FileLogger.debugWithTag(TAG, "close")
        responseBody.close()
        responseBody.source().closeQuietly()
        if (bufferedSource != null) {
            bufferedSource?.closeQuietly()
        }
        controller.start()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var download: Long = 0

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                return if (controller.isStopped) {
                    FileLogger.debugWithTag(TAG, "read -> isPause")
                    listener.onComplete()
                    -1
                } else {
                    download += if (bytesRead != -1L) bytesRead else 0
                    FileLogger.debugWithTag(
                        TAG, "read -> bytesRead = " + bytesRead +
                                " ; download = " + download + " ; length = " + contentLength()
                    )
                    val length = contentLength()
                    if (length > 0) {
                        // Example: 512 of 2048 bytes gives 512*100/2048 = 25; multiplying first
                        // keeps whole percents, and the length check above skips an unknown length
                        // of -1.
                        val progress = (download * 100L / length).toInt()
                        listener.onProgress(progress)
                    }
                    bytesRead
                }
            }
        }
    }

    companion object {
        private const val TAG = "DownloadResponseBody"
    }

}
