/*
 * Carries one relayed scan result in a keepable data class, with equality and hashing redefined so
 * the image bytes are compared by content.
 */
package com.oplus.filemanager.suggest

import androidx.annotation.Keep

@Keep
data class ScanResult(
    val type: LocalScanEnum,
    val result: Long,
    val title: String,
    val summary: String,
    val byteArray: ByteArray?
) {
    /**
     * The generated data class versions would compare byteArray by reference. Here two null arrays
     * count as equal, and a null never equals a non-null array.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScanResult

        if (type != other.type) return false
        if (result != other.result) return false
        if (title != other.title) return false
        if (summary != other.summary) return false
        if (byteArray != null) {
            if (other.byteArray == null) return false
            if (!byteArray.contentEquals(other.byteArray)) return false
        } else if (other.byteArray != null) return false

        return true
    }

    override fun hashCode(): Int {
        var hash = type.hashCode()
        hash = 31 * hash + result.hashCode()
        hash = 31 * hash + title.hashCode()
        hash = 31 * hash + summary.hashCode()
        // Null bytes hash as 0, matching equals treating two nulls as equal.
        hash = 31 * hash + (byteArray?.contentHashCode() ?: 0)
        return hash
    }
}
