/*
 * Stand-in for the vendor feedback SDK's log packer: compresses the app's log folder into the
 * feedback log folder. The upload goes to the feedback server, which is another program, so it
 * packs the logs and answers null (no server reply).
 */
package com.customer.feedback.sdk.log

import android.content.Context
import com.customer.feedback.sdk.FeedbackHelper
import java.io.File
import java.util.zip.GZIPOutputStream

object CompressedLogGenerator {
    /** Writes one .gz file per log file of the app's log folder; returns the files written. */
    @JvmStatic
    fun generateCompressedFile(context: Context): List<File> {
        val source = File(context.filesDir, "log")
        val target = File(FeedbackHelper.getLogGzPath()).apply { mkdirs() }
        return source.listFiles()?.filter { it.isFile }?.map { log ->
            File(target, log.name + ".gz").also { gz ->
                GZIPOutputStream(gz.outputStream()).use { out -> log.inputStream().use { it.copyTo(out) } }
            }
        } ?: emptyList()
    }

    @JvmStatic
    fun uploadLog(fid: String?, context: Context): ByteArray? {
        generateCompressedFile(context)
        return null
    }
}
