package com.velvatra.common.utils

import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

/**
 * Reads the recall type that the search service stores in its "recallType" blob column: a
 * serialized Integer. Null when the column is empty or holds anything else.
 */
object RecallTypeReader {
    private const val TAG = "RecallTypeReader"

    @JvmStatic
    fun read(bytes: ByteArray?): Int? {
        if (bytes == null || bytes.isEmpty()) return null
        return try {
            ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as? Int }
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "read failed: ${e.message}")
            null
        }
    }
}
