package formatter

import android.content.Context
import android.text.format.Formatter
import java.text.DecimalFormat

/**
 * Sizes as the user reads them, in the device locale's units.
 */
class FileNameFormatter(private val context: Context) {
    fun formatSize(bytes: Long): String = Formatter.formatFileSize(context, bytes)

    /** The size in binary units (1 KB = 1024 B) with at most two decimals, e.g. 1536 -> "1.5 KB". */
    fun formatBinarySize(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < SIZE_UNITS.lastIndex) {
            value /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit]
    }

    /** The size in decimal units (1 KB = 1000 B) with at most two decimals, e.g. 1500 -> "1.5 KB". */
    fun formatDecimalSize(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1000 && unit < SIZE_UNITS.lastIndex) {
            value /= 1000
            unit++
        }
        return DecimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit]
    }

    private companion object {
        val SIZE_UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB")
    }
}
