package app.web

import com.velvatra.common.utils.FileLogger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

/**
 * Compresses the JSON replies of the file-list services: the client reads the "data" bytes as
 * gzip.
 */
object GzipUtils {
    private const val TAG = "GzipUtils"

    /** [data] as UTF-8, gzip-compressed; null when it can't be compressed. */
    @JvmStatic
    fun gzip(data: String?): ByteArray? {
        data ?: return null
        return try {
            val bytes = ByteArrayOutputStream()
            GZIPOutputStream(bytes).use { it.write(data.toByteArray(Charsets.UTF_8)) }
            bytes.toByteArray()
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, "gzip failed: ${e.message}")
            null
        }
    }
}
