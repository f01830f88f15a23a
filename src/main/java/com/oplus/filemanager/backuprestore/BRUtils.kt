/*
 * Reads and writes whole-file UTF-8 text through a FileDescriptor. getContentFromFile copies the
 * stream into memory in 1024-byte chunks and decodes it, and returns null after logging any
 * exception. saveToFile encodes the string and writes it in one call, and it logs and swallows any
 * IOException. Both methods close their streams in finally blocks, and each close is guarded on
 * its own, so one failing close does not skip the other.
 */
package com.oplus.filemanager.backuprestore

import com.velvatra.common.utils.FileLogger
import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

object BRUtils {
    private const val BYTE_SIZE = 1024
    private const val TAG = "BRUtils"

    @JvmStatic
    fun getContentFromFile(fileDescriptor: FileDescriptor?): String? {
        var fis: FileInputStream? = null
        var arrayOfByteOutputStream: ByteArrayOutputStream? = null
        try {
            fis = FileInputStream(fileDescriptor)
            arrayOfByteOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(BYTE_SIZE)
            var len: Int
            // read returns -1 at end of stream. len holds each chunk's byte count, so a short
            // final read of 300 bytes writes only those 300 bytes.
            while (fis.read(buffer, 0, buffer.size).also { len = it } != -1) {
                arrayOfByteOutputStream.write(buffer, 0, len)
            }
            // The finally block still runs after this return, so both streams are closed before
            // the string is handed back.
            return arrayOfByteOutputStream.toString("utf-8")
        } catch (e: Exception) {
            FileLogger.errorWithTagAndThrowable(TAG, "getContentFromFile failed.", e)
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTagAndThrowable(TAG, "getContentFromFile failed.", e)
            }
            try {
                arrayOfByteOutputStream?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTagAndThrowable(TAG, "getContentFromFile failed.", e)
            }
        }
        // This line is reached only after an exception was caught and logged above.
        return null
    }

    @JvmStatic
    fun saveToFile(fileDescriptor: FileDescriptor?, content: String) {
        val data = content.toByteArray(Charset.forName("UTF-8"))
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(fileDescriptor)
            out.write(data, 0, data.size)
            out.flush()
        } catch (e: IOException) {
            FileLogger.errorWithTagAndThrowable(TAG, "saveToFile failed.", e)
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                FileLogger.errorWithTagAndThrowable(TAG, "saveToFile failed.", e)
            }
        }
    }
}
