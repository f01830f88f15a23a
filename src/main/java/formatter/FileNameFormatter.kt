package formatter

import android.content.Context
import android.text.format.Formatter

/**
 * Sizes as the user reads them, in the device locale's units.
 */
class FileNameFormatter(private val context: Context) {
    fun formatSize(bytes: Long): String = Formatter.formatFileSize(context, bytes)
}
