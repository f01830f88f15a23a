/*
 * Detects a file's MIME type with Apache Tika's AutoDetectParser and renames a few types to the
 * names the app uses. detectMimeType feeds the file's stream and name to the parser, reads
 * Content-Type from the metadata and passes it through mapMimeType, so any exception is logged and
 * yields null.
 */
package com.velvatra.fileoperate

import com.velvatra.common.utils.FileLogger

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.AutoDetectParser
import org.apache.tika.parser.ParseContext
import org.xml.sax.helpers.DefaultHandler

object MimeTypeDetector {
    @JvmStatic
    fun detectMimeType(file: File): String? {
        var contentType = ""
        var stream: FileInputStream? = null
        try {
            val parser = AutoDetectParser()
            // An empty parser map leaves no format-specific parser, so parsing is used for type
            // detection.
            parser.setParsers(HashMap())
            val metaData = Metadata()
            // Gives the detector the file name for extension-based hints.
            metaData.add("resourceName", file.name)
            stream = FileInputStream(file)
            parser.parse(stream, DefaultHandler(), metaData, ParseContext())
            contentType = metaData.get("Content-Type")
        } catch (throwable: Throwable) {
            FileLogger.errorWithTagAndThrowable("MimeTypeUtil", "Exception: ${throwable.message}", throwable)
        } finally {
            stream?.close()
        }
        return mapMimeType(contentType)
    }

    @JvmStatic
    fun mapMimeType(mimeType: String?): String? {
        // Null or empty input returns null, which is how a failed detection surfaces.
        if (mimeType == null || mimeType.isEmpty()) {
            return null
        }
        // For example "image/x-dwg" becomes "application/acad"; unlisted types pass through
        // unchanged.
        val resultType = when (mimeType) {
            "application/x-freemind" -> "application/xmind"
            "application/x-autocad",
            "image/x-dwg",
            "image/x-dxf",
            "image/vnd.dxf" -> "application/acad"
            "application/x-xmind" -> "application/xmind"
            else -> mimeType
        }
        FileLogger.debugWithTag("MimeTypeUtil", "mapMimeType mimeType:$mimeType resultType:$resultType")
        return resultType
    }
}
