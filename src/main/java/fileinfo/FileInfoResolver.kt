package fileinfo

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.velvatra.common.utils.FileLogger
import java.io.File

/** The display name and size of a file another app hands over. */
class FileInfoResolver {
    companion object {
        private const val TAG = "FileInfoResolver"

        /**
         * From the provider's openable columns for a content uri, from the file for a file uri;
         * an empty name and 0 when neither answers. The name keeps no directory part.
         */
        fun resolveNameAndSize(context: Context, uri: Uri?): Pair<String, Long> {
            if (uri == null) return Pair("", 0L)
            if (uri.scheme == "file") {
                val file = File(uri.path ?: return Pair("", 0L))
                return Pair(file.name, file.length())
            }
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                    ?.use {
                        if (it.moveToFirst()) {
                            val name = it.getString(0)?.substringAfterLast('/') ?: ""
                            return Pair(name, if (it.isNull(1)) 0L else it.getLong(1))
                        }
                    }
            } catch (e: RuntimeException) {
                FileLogger.error(TAG, "resolveNameAndSize: ${e.message}")
            }
            return Pair(uri.lastPathSegment?.substringAfterLast('/') ?: "", 0L)
        }
    }
}
