package com.velvatra.common.helper

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.fileutil.getIconForType
import app.fileutil.getIconResId
import com.velvatra.common.MyApplication
import java.io.File
import java.util.Locale

/**
 * File type codes of the local file beans (localType), worked out from the extension, and the
 * MIME types and MediaStore categories that go with them. The codes are those the whole tree
 * compares against: 1 unknown, 2 folder, 4 image, 8 audio, 16 video, 32 theme, 64 apk,
 * 128 archive, 256 html, 512 text, 32768/1048576 Word, 2097152/4194304 Excel,
 * 8388608/16777216 PowerPoint, 33554432 pdf, 33554433 ofd, 536870912 zip, 805306368 jar,
 * 1073741824 rar, 1342177280 7z, 1610612736 DRM, 1879048192.. other documents.
 */
object FileTypeHelper {

    const val TYPE_UNKNOWN = 1
    const val TYPE_DIRECTORY = 2
    const val TYPE_IMAGE = 4
    const val TYPE_AUDIO = 8
    const val TYPE_VIDEO = 16
    const val TYPE_THEME = 32
    const val TYPE_APK = 64
    const val TYPE_COMPRESS = 128
    const val TYPE_HTML = 256
    const val TYPE_TXT = 512
    const val TYPE_LRC = 1024
    const val TYPE_VCF = 2048
    const val TYPE_CSV = 4096
    const val TYPE_ICS = 8192
    const val TYPE_VCS = 16384
    const val TYPE_DOC = 32768
    const val TYPE_EPUB = 524288
    const val TYPE_DOCX = 1048576
    const val TYPE_XLS = 2097152
    const val TYPE_XLSX = 4194304
    const val TYPE_PPT = 8388608
    const val TYPE_PPTX = 16777216
    const val TYPE_PDF = 33554432
    const val TYPE_OFD = 33554433
    const val TYPE_ZIP = 536870912
    const val TYPE_JAR = 805306368
    const val TYPE_RAR = 1073741824
    const val TYPE_7Z = 1342177280
    const val TYPE_DRM = 1610612736
    const val TYPE_OTHER_DOC_FIRST = 1879048192
    const val TYPE_OTHER_DOC_LAST = 1879048211

    /** MediaStore media_type values, with the custom ones for archives, apks and documents. */
    private const val MEDIA_NONE = 0
    private const val MEDIA_IMAGE = 1
    private const val MEDIA_AUDIO = 2
    private const val MEDIA_VIDEO = 3
    private const val MEDIA_COMPRESS = 10001
    private const val MEDIA_APK = 10002
    private const val MEDIA_DOC = 10003

    private class Entry(val type: Int, val mime: String)

    private val EXTENSIONS: Map<String, Entry> = HashMap<String, Entry>().apply {
        fun add(type: Int, mime: String, vararg exts: String) = exts.forEach { put(it, Entry(type, mime)) }
        add(TYPE_IMAGE, "image/jpeg", "jpg", "jpeg", "jpe")
        add(TYPE_IMAGE, "image/png", "png")
        add(TYPE_IMAGE, "image/gif", "gif")
        add(TYPE_IMAGE, "image/bmp", "bmp")
        add(TYPE_IMAGE, "image/webp", "webp")
        add(TYPE_IMAGE, "image/heif", "heic", "heif")
        add(TYPE_IMAGE, "image/vnd.wap.wbmp", "wbmp")
        add(TYPE_IMAGE, "image/x-adobe-dng", "dng")
        add(TYPE_IMAGE, "image/tiff", "tif", "tiff")
        add(TYPE_IMAGE, "image/x-icon", "ico")
        add(TYPE_AUDIO, "audio/mpeg", "mp3", "mpga")
        add(TYPE_AUDIO, "audio/x-wav", "wav")
        add(TYPE_AUDIO, "audio/aac", "aac")
        add(TYPE_AUDIO, "audio/amr", "amr")
        add(TYPE_AUDIO, "audio/mp4", "m4a")
        add(TYPE_AUDIO, "audio/ogg", "ogg", "oga", "opus")
        add(TYPE_AUDIO, "audio/flac", "flac")
        add(TYPE_AUDIO, "audio/midi", "mid", "midi")
        add(TYPE_AUDIO, "audio/x-ms-wma", "wma")
        add(TYPE_AUDIO, "audio/ape", "ape")
        add(TYPE_AUDIO, "audio/amr-wb", "awb")
        add(TYPE_VIDEO, "video/mp4", "mp4", "m4v")
        add(TYPE_VIDEO, "video/3gpp", "3gp", "3gpp")
        add(TYPE_VIDEO, "video/3gpp2", "3g2")
        add(TYPE_VIDEO, "video/x-matroska", "mkv")
        add(TYPE_VIDEO, "video/avi", "avi")
        add(TYPE_VIDEO, "video/quicktime", "mov")
        add(TYPE_VIDEO, "video/x-ms-wmv", "wmv")
        add(TYPE_VIDEO, "video/x-flv", "flv")
        add(TYPE_VIDEO, "video/vnd.rn-realvideo", "rm", "rmvb")
        add(TYPE_VIDEO, "video/mp2ts", "ts")
        add(TYPE_VIDEO, "video/webm", "webm")
        add(TYPE_VIDEO, "video/mpeg", "mpg", "mpeg")
        add(TYPE_THEME, "application/vnd.oplus-theme", "theme")
        add(TYPE_APK, "application/vnd.android.package-archive", "apk")
        add(TYPE_HTML, "text/html", "html", "htm", "xhtml")
        add(TYPE_TXT, "text/plain", "txt", "log")
        add(TYPE_LRC, "application/lrc", "lrc")
        add(TYPE_VCF, "text/x-vcard", "vcf")
        add(TYPE_CSV, "text/comma-separated-values", "csv")
        add(TYPE_ICS, "text/calendar", "ics")
        add(TYPE_VCS, "text/x-vcalendar", "vcs")
        add(TYPE_DOC, "application/msword", "doc", "dot", "wps")
        add(TYPE_DOCX, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", "dotx")
        add(TYPE_EPUB, "application/epub+zip", "epub")
        add(TYPE_XLS, "application/vnd.ms-excel", "xls", "xlt", "et")
        add(TYPE_XLSX, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx", "xltx")
        add(TYPE_PPT, "application/vnd.ms-powerpoint", "ppt", "pot", "pps", "dps")
        add(TYPE_PPTX, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx", "potx", "ppsx")
        add(TYPE_PDF, "application/pdf", "pdf")
        add(TYPE_OFD, "application/ofd", "ofd")
        add(TYPE_ZIP, "application/zip", "zip")
        add(TYPE_JAR, "application/java-archive", "jar")
        add(TYPE_RAR, "application/x-rar-compressed", "rar")
        add(TYPE_7Z, "application/x-7z-compressed", "7z")
        add(TYPE_COMPRESS, "application/x-compress", "tar", "gz", "tgz", "bz2", "xz", "cbr")
        add(TYPE_DRM, "application/vnd.oma.drm.content", "dcf", "dm", "fl")
        add(1879048192, "application/x-iwork-keynote-sffkey", "key")
        add(1879048193, "application/x-iwork-pages-sffpages", "pages")
        add(1879048194, "application/x-iwork-numbers-sffnumbers", "numbers")
        add(1879048195, "text/markdown", "md")
        add(1879048196, "image/vnd.dwg", "dwg")
        add(1879048197, "image/vnd.dxf", "dxf")
        add(1879048198, "model/vnd.dwf", "dwf")
        add(1879048199, "application/vnd.xmind.workbook", "xmind")
        add(1879048200, "image/vnd.adobe.photoshop", "psd")
        add(1879048201, "application/postscript", "ai")
        add(1879048202, "application/vnd.visio", "vsd")
        add(1879048203, "application/vnd.ms-visio.drawing", "vsdx")
        add(1879048204, "application/vnd.visio", "vss")
        add(1879048205, "application/vnd.ms-visio.stencil", "vssx")
        add(1879048206, "application/vnd.visio", "vst")
        add(1879048207, "application/vnd.ms-visio.template", "vstx")
        add(1879048208, "application/vnd.ms-visio.drawing.macroEnabled", "vsdm")
        add(1879048209, "application/vnd.ms-visio.stencil.macroEnabled", "vssm")
        add(1879048210, "application/vnd.ms-visio.template.macroEnabled", "vstm")
        add(1879048211, "application/vnd.visio", "vdx")
        add(1895825408, "application/javascript", "js")
        add(1895825409, "application/x-msdownload", "exe")
        add(1895825410, "application/x-apple-diskimage", "dmg")
    }

    private val ARCHIVE_TYPES = setOf(TYPE_COMPRESS, TYPE_ZIP, TYPE_JAR, TYPE_RAR, TYPE_7Z)
    private val OFFICE_TYPES = setOf(TYPE_DOC, TYPE_DOCX, TYPE_XLS, TYPE_XLSX, TYPE_PPT, TYPE_PPTX, TYPE_PDF, TYPE_OFD)
    private val DOCUMENT_TYPES = OFFICE_TYPES + setOf(TYPE_TXT, TYPE_EPUB)

    /** Extensions whose files the document category lists. */
    @JvmField
    val DOCUMENT_EXTENSIONS: Array<String> =
        EXTENSIONS.filter { it.value.type in DOCUMENT_TYPES }.keys.sorted().toTypedArray()

    /** The same extensions with their dot, as the loaders put them into selection arguments. */
    @JvmField
    val DOC_TYPES: Array<String> = DOCUMENT_EXTENSIONS.map { ".$it" }.toTypedArray()

    @JvmStatic
    val instance: FileTypeHelper
        get() = this

    /** The text after the last dot of a name or path, or the whole text when it has no dot. */
    @JvmStatic
    fun getExtension(nameOrExtension: String?): String {
        if (nameOrExtension.isNullOrEmpty()) return ""
        val name = nameOrExtension.substringAfterLast(File.separatorChar)
        return name.substringAfterLast('.').lowercase(Locale.ROOT)
    }

    private fun entryOf(nameOrExtension: String?): Entry? = EXTENSIONS[getExtension(nameOrExtension)]

    /**
     * The type code of an extension, a name or a path (by its extension); 1 when unknown. Archives
     * are the archive type 128 (their kind comes from getDefaultType), as the callers compare it.
     */
    @JvmStatic
    fun getTypeByExtension(nameOrExtension: String?): Int = (entryOf(nameOrExtension)?.type ?: TYPE_UNKNOWN).let { if (it in ARCHIVE_TYPES) TYPE_COMPRESS else it }

    /** Like getTypeByExtension, with the four archive kinds folded into the archive type 128. */
    @JvmStatic
    fun getTypeByName(name: String?): Int = getTypeByExtension(name).let { if (it in ARCHIVE_TYPES) TYPE_COMPRESS else it }

    /** By the file itself: 2 for a folder, else by its name. */
    @JvmStatic
    fun getTypeByPath(path: String?): Int {
        if (path.isNullOrEmpty()) return TYPE_UNKNOWN
        return if (File(path).isDirectory) TYPE_DIRECTORY else getTypeByName(path)
    }

    /** The archive kind for a file of type 128: zip, jar, rar or 7z by extension, else zip. */
    @JvmStatic
    fun getDefaultType(path: String?): Int = (entryOf(path)?.type ?: TYPE_UNKNOWN).let { if (it in ARCHIVE_TYPES && it != TYPE_COMPRESS) it else TYPE_ZIP }

    /** A type still unknown by extension, worked out from the MIME type the system gives the name. */
    @JvmStatic
    fun resolveUnknownType(path: String?): Int {
        val mime = java.net.URLConnection.guessContentTypeFromName(path ?: return TYPE_UNKNOWN) ?: return TYPE_UNKNOWN
        return getTypesByMimeType(mime).firstOrNull() ?: TYPE_UNKNOWN
    }

    /** Refines a type found by extension: an unknown one by the system's MIME type. */
    @JvmStatic
    fun resolveType(context: Context?, type: Int, path: String?): Int =
        if (type == TYPE_UNKNOWN) resolveUnknownType(path) else type

    /** The type code used to open a file: an archive opens as its kind. */
    @JvmStatic
    fun getOpenType(context: Context?, type: Int, path: String?): Int =
        if (type == TYPE_COMPRESS) getDefaultType(path) else resolveType(context, type, path)

    @JvmStatic
    fun getMimeTypeByType(type: Int): String? = when (type) {
        TYPE_DIRECTORY -> null
        TYPE_IMAGE -> "image/*"
        TYPE_AUDIO -> "audio/*"
        TYPE_VIDEO -> "video/*"
        TYPE_COMPRESS -> "application/zip"
        else -> EXTENSIONS.values.firstOrNull { it.type == type }?.mime ?: "*/*"
    }

    @JvmStatic
    fun getMimeTypeByExtension(nameOrExtension: String?): String? = entryOf(nameOrExtension)?.mime

    /** The types a MIME type (or a wildcard such as image/star) stands for. */
    @JvmStatic
    fun getTypesByMimeType(mimeType: String?): List<Int> {
        val mime = mimeType?.lowercase(Locale.ROOT) ?: return emptyList()
        return when {
            mime == "*/*" -> emptyList()
            mime.endsWith("/*") -> {
                val group = mime.substringBefore('/')
                when (group) {
                    "image" -> listOf(TYPE_IMAGE)
                    "audio" -> listOf(TYPE_AUDIO)
                    "video" -> listOf(TYPE_VIDEO)
                    else -> EXTENSIONS.values.filter { it.mime.startsWith("$group/") }.map { it.type }.distinct()
                }
            }
            else -> EXTENSIONS.values.filter { it.mime == mime }.map { it.type }.distinct()
        }
    }

    /** The MediaStore media_type of a type code: 1 image, 2 audio, 3 video, 10001 archive, 10002 apk, 10003 document. */
    @JvmStatic
    fun getCategoryByLocalType(type: Int): Int = when {
        type == TYPE_IMAGE -> MEDIA_IMAGE
        type == TYPE_AUDIO -> MEDIA_AUDIO
        type == TYPE_VIDEO -> MEDIA_VIDEO
        isCompressType(type) -> MEDIA_COMPRESS
        type == TYPE_APK -> MEDIA_APK
        isDocType(type) -> MEDIA_DOC
        else -> MEDIA_NONE
    }

    /** The media_type for a bean, by its type or, when that is unknown, by its path. */
    @JvmStatic
    fun getFileTypeFor(localType: Int, path: String?): Int =
        getCategoryByLocalType(if (localType == TYPE_UNKNOWN) getTypeByName(path) else localType)

    /** The type of a name, a path or a MIME type (which holds a slash and no dot after it). */
    @JvmStatic
    fun getFileCategory(nameOrMimeType: String?): Int {
        val s = nameOrMimeType ?: return TYPE_UNKNOWN
        return if (s.contains('/') && !s.substringAfterLast('/').contains('.') && !s.startsWith("/")) {
            getTypesByMimeType(s).firstOrNull() ?: TYPE_UNKNOWN
        } else {
            getTypeByName(s)
        }
    }

    @JvmStatic
    fun getMimeType(type: Int): String? = getMimeTypeByType(type)

    @JvmStatic
    fun getMimeType(name: String?): String? = getMimeTypeByExtension(name)

    @JvmStatic
    fun getMimeType(context: Context?, path: String?): String? =
        getMimeTypeByExtension(path) ?: path?.let { java.net.URLConnection.guessContentTypeFromName(it) }

    @JvmStatic
    fun isImageType(type: Int): Boolean = type == TYPE_IMAGE

    @JvmStatic
    fun isAudioType(type: Int): Boolean = type == TYPE_AUDIO

    @JvmStatic
    fun isVideoType(type: Int): Boolean = type == TYPE_VIDEO

    @JvmStatic
    fun isAPKType(type: Int): Boolean = type == TYPE_APK

    @JvmStatic
    fun isCompressType(type: Int): Boolean = type in ARCHIVE_TYPES

    @JvmStatic
    fun isTextType(type: Int): Boolean = type == TYPE_TXT

    @JvmStatic
    fun isOfficeDocument(type: Int): Boolean = type in OFFICE_TYPES

    @JvmStatic
    fun isDocType(type: Int): Boolean = type in DOCUMENT_TYPES

    /** Documents the document category lists beside the Office, pdf and text ones (Keynote, Pages, Visio …). */
    @JvmStatic
    fun isOtherDocumentType(type: Int): Boolean = type in TYPE_OTHER_DOC_FIRST..TYPE_OTHER_DOC_LAST

    /** Types that have a generated thumbnail besides images and videos. */
    @JvmStatic
    fun isThumbnailType(type: Int): Boolean = isDocType(type) || type == TYPE_APK || type == TYPE_AUDIO

    /** Types whose thumbnail is shown whole (fit centre) rather than cropped. */
    @JvmStatic
    fun isFitCenterType(type: Int): Boolean = type != TYPE_IMAGE && type != TYPE_VIDEO

    /** Types shown with a large thumbnail rather than an icon-sized one. */
    @JvmStatic
    fun isLargeThumbType(type: Int): Boolean = type == TYPE_IMAGE || type == TYPE_VIDEO || isDocType(type)

    /** A folder entry: its text is its path. */
    @JvmStatic
    fun isPathType(type: Int): Boolean = type == TYPE_DIRECTORY

    /** Types MediaStore keeps under the custom archive media type. */
    @JvmStatic
    fun isSpecialFileType(type: Int): Boolean = isCompressType(type)

    @JvmStatic
    fun hasIconDrawable(type: Int): Boolean = getIconForType(type) != getIconForType(TYPE_UNKNOWN)

    @JvmStatic
    fun getIconDrawable(type: Int): Drawable? =
        ContextCompat.getDrawable(MyApplication.getInstance2(), getIconResId(type))

    /** The kind recorded for a media item: its type code by name. */
    @JvmStatic
    fun getFileKind(path: String?): Int = getTypeByName(path)

    /** Whether the selected MIME type filter (null for none) holds a type the predicate takes. */
    private fun matches(selectedTypes: Collection<String>?, predicate: (Int) -> Boolean): Boolean =
        selectedTypes?.any { mime -> getTypesByMimeType(mime).any(predicate) } == true

    @JvmStatic
    fun matchesDocument(selectedTypes: Collection<String>?): Boolean = matches(selectedTypes) { isDocType(it) }

    @JvmStatic
    fun matchesApk(selectedTypes: Collection<String>?): Boolean = matches(selectedTypes) { isAPKType(it) }

    @JvmStatic
    fun matchesArchive(selectedTypes: Collection<String>?): Boolean = matches(selectedTypes) { isCompressType(it) }

    // The names callers use for the lookups above.
    @JvmStatic fun getFileType(nameOrExtension: String?): Int = getTypeByExtension(nameOrExtension)
    @JvmStatic fun getFileTypeByExtension(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun getFileTypeForExtension(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun getTypeForExtension(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun getLocalType(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun getLocalTypeByExtension(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun getTypeCode(extension: String?): Int = getTypeByExtension(extension)
    @JvmStatic fun detectFileTypeByExtension(path: String?): Int = getTypeByExtension(path)
    @JvmStatic fun getFileTypeFromName(name: String?): Int = getTypeByName(name)
    @JvmStatic fun getTypeFromName(name: String?): Int = getTypeByName(name)
    @JvmStatic fun getFileTypeNum(name: String?): Int = getTypeByName(name)
    @JvmStatic fun getFileTypeId(name: String?): Int = getTypeByExtension(name)
    @JvmStatic fun fileCategory(name: String?): Int = getTypeByName(name)
    @JvmStatic fun getType(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun getTypeForPath(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun getFileTypeFromPath(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun getFileTypeOf(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun getCategoryByPath(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun detectFileType(path: String?): Int = getTypeByPath(path)
    @JvmStatic fun getDetailedTypeForPath(path: String?): Int = resolveUnknownType(path)
    @JvmStatic fun resolveFileType(context: Context?, type: Int, path: String?): Int = resolveType(context, type, path)
    @JvmStatic fun getMimeTypeByPath(path: String?): String? = getMimeTypeByExtension(path)
    @JvmStatic fun getMimeTypeForPath(path: String?): String? = getMimeTypeByExtension(path)
    @JvmStatic fun getMimeTypeForName(name: String?): String? = getMimeTypeByExtension(name)
    @JvmStatic fun getMimeTypeFromName(name: String?): String? = getMimeTypeByExtension(name)
    @JvmStatic fun getMimeTypeForLocalType(type: Int): String? = getMimeTypeByType(type)
    @JvmStatic fun isAudio(type: Int): Boolean = isAudioType(type)
    @JvmStatic fun isImage(type: Int): Boolean = isImageType(type)
    @JvmStatic fun isVideo(type: Int): Boolean = isVideoType(type)
    @JvmStatic fun isVisualType(type: Int): Boolean = isThumbnailType(type)
    @JvmStatic fun isCompressedType(type: Int): Boolean = isCompressType(type)
    @JvmStatic fun isTextDocument(type: Int): Boolean = isTextType(type)
    @JvmStatic fun isDocumentType(type: Int): Boolean = isDocType(type)
    @JvmStatic fun isOtherDocType(type: Int): Boolean = isOtherDocumentType(type)
    @JvmStatic fun hasDrawableByType(type: Int): Boolean = hasIconDrawable(type)
    @JvmStatic fun getDrawableByType(type: Int): Drawable? = getIconDrawable(type)
}
