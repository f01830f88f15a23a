package record

import android.net.Uri
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The files other apps hand over for a preview: each uri's content is copied to the app's own
 * path for it, and the uri is remembered by that path.
 */
class UriRecorder private constructor() {

    private val uris = ConcurrentHashMap<String, Uri>()

    /** Copies the uri's content to [path] (it runs off the main thread) and remembers the uri. */
    fun record(uri: Uri, path: String) {
        uris[path] = uri
        val target = File(path)
        try {
            target.parentFile?.mkdirs()
            MyApplication.getAppContext().contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            FileLogger.error(TAG, "record $uri: ${e.message}")
        } catch (e: SecurityException) {
            FileLogger.error(TAG, "record $uri: ${e.message}")
        }
    }

    fun getUri(path: String): Uri? = uris[path]

    companion object {
        private const val TAG = "UriRecorder"
        private val shared by lazy { UriRecorder() }

        fun getInstance(): UriRecorder = shared
    }
}
