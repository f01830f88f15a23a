/*
 * Maps between MIME types, file extensions and the app's numeric file-type codes, and filters
 * files against the MIME types a caller requested. getFileMimeType takes a bean's media type or
 * asks the content resolver through the bean's URI. matchesSelectedTypes then compares that result
 * with wildcard categories through matchesMimeCategory and finally with exact entries. Extension
 * lookup tries the platform MimeTypeMap, then a fixed fallback table, then parseMimeSubtype, while
 * getFileExtension recognises numbered split APK names through precompiled case-insensitive
 * patterns.
 */
package com.velvatra.common.utils

import android.net.Uri
import android.webkit.MimeTypeMap
import app.base.BaseFileBean
import app.category.PathConfig
import filemanager.category.CategoryItem
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import java.util.regex.Pattern
import org.apache.commons.io.FilenameUtils

object FileExtensions {

    /**
     * Built once on first access; the same list is returned after that.
     */
    private val lazyFileTypes = lazy {
        listOf(
            AndroidDataHelper.obbPath,
            AndroidDataHelper.androidDataPath,
            AndroidDataHelper.androidDataPlainPath
        )
    }

    fun getFileTypes(): List<String> {
        return lazyFileTypes.value
    }

    @JvmStatic
    fun convertFileType(type: Int): Int {
        // Codes not listed below are returned unchanged; for example, 2 becomes 8 and 5 stays 5.
        var tempType = type
        when (type) {
            1 -> {
                tempType = 4
            }

            2 -> {
                tempType = 8
            }

            3 -> {
                tempType = FileTypeHelper.TYPE_DOC
            }

            4 -> {
                tempType = 16
            }

            16 -> {
                tempType = 64
            }

            32 -> {
                tempType = 128
            }
        }
        return tempType
    }

    @JvmStatic
    fun toMimeTypeList(multipleType: Array<String>?): List<String> {
        val types = mutableListOf<String>()
        if (multipleType != null && !multipleType.contains("*/*")) {
            for (fileType in multipleType) {
                if (!types.contains(fileType)) {
                    types.add(fileType)
                }
            }
        }
        FileLogger.debugWithTag("FileTypeUtils", "convertMimeTypeList types:$types")
        return types
    }

    @JvmStatic
    fun matchesItemType(item: CategoryItem, types: List<Int>, filterCategory: Boolean): Boolean {
        // With filtering off every item matches; with it on, the item's type is converted first,
        // so types must hold converted codes.
        if (filterCategory) {
            val fileType = convertFileType(item.type)
            if (types.contains(fileType)) {
                return true
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun getFileExtension(fileName: String?): String? {
        if (fileName == null) {
            return null
        }

        // Numbered split names such as base.apk.2 report apk, where FilenameUtils would return the
        // trailing number.
        if (isSplitApkPath(fileName)) {
            return "apk"
        }

        // A name without a dot gives an empty string here, not null.
        return FilenameUtils.getExtension(fileName)
    }

    @JvmStatic
    fun getExtension(fileName: String?): String? = getFileExtension(fileName)

    /** Where files downloaded from a connected PC go unless the user picked another folder. */
    @JvmStatic
    fun getDefaultSavePath(): String = PathConfig.remotePcControlDir

    @JvmStatic
    fun getExtensionForMimeType(mimeType: String): String? {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        // The platform table is tried first; the fixed table below only covers types it does not
        // know.
        val ext = mimeTypeMap.getExtensionFromMimeType(mimeType)
        if (ext != null) {
            return ext
        }

        when (mimeType) {
            "application/x-freemind" -> return "mm"
            "application/pkix-cert" -> return "cer"
            "application/java-archive" -> return "jar"
            "application/x-7z-compressed" -> return "7z"
            "application/x-pkcs12" -> return "p12"
            "application/postscript" -> return "ps"
            "image/vnd.adobe.photoshop" -> return "psd"
            "application/photoshop" -> return "psd"

            "application/x-dwg",
            "application/acad",
            "application/x-autocad" -> return "dwg"

            "application/x-dwt" -> return "dwt"
            "application/vnd.ms-word" -> return "doc"
            "application/vnd.ms-excel" -> return "xls"
            "application/vnd.ms-powerpoint" -> return "ppt"
            "application/vnd.android.package-archive" -> return "apk"
            "application/vnd.visio",
            "application/vsdx" -> return "vsdx"

            "application/octet-stream" -> return "dat"
            "text/plain" -> return "txt"
            "text/x-vcard" -> return "vcf"
            "application/x-android-drm-fl" -> return "fl"
            else -> {
                // Unknown types fall back to the last part of the subtype.
                return parseMimeSubtype(mimeType)
            }
        }
    }

    @JvmStatic
    fun parseMimeSubtype(mimeType: String): String? {
        // Example: application/vnd.ms-excel; charset=x becomes application/vnd.ms-excel, then
        // vnd.ms-excel, then ms-excel after the dot step, and finally excel after the hyphen step.
        var modifiedMimeType = mimeType
        if (modifiedMimeType.contains(";")) {
            runCatching {
                modifiedMimeType = modifiedMimeType.split(";")[0]
            }
        }
        if (modifiedMimeType.contains("/")) {
            runCatching {
                val slashParts = modifiedMimeType.split("/")
                modifiedMimeType = slashParts[slashParts.size - 1]
                if ("*" == modifiedMimeType) {
                    return null
                }
            }
            if (modifiedMimeType.contains(".")) {
                runCatching {
                    val dotParts = modifiedMimeType.split(".")
                    modifiedMimeType = dotParts[dotParts.size - 1]
                }
            }
            if (modifiedMimeType.contains("-")) {
                runCatching {
                    val hyphenParts = modifiedMimeType.split("-")
                    modifiedMimeType = hyphenParts[hyphenParts.size - 1]
                }
            }
            return modifiedMimeType
        }
        // A string with no slash is not treated as a MIME type and gives null.
        return null
    }

    @JvmStatic
    fun getFileMimeType(fileBean: BaseFileBean): String {
        var mimeType = fileBean.mediaType ?: "*/*"
        if ("*/*" == mimeType) {
            var uriMimeType = "*/*"
            val fileUri = UriHelper.getFileUri(fileBean)
            if (fileUri != null) {
                getMimeTypeFromUri(fileUri)?.let { uriMimeType = it }
            }
            mimeType = uriMimeType
        }
        return mimeType
    }

    @JvmStatic
    fun getFileTypesForMimeTypes(multipleType: Array<String>?): List<Int> {
        var types = mutableListOf<Int>()
        if (multipleType != null && !multipleType.contains("*/*")) {
            for (type in multipleType) {
                var paramsTypes = FileTypeHelper.getTypesByMimeType(type)
                // Each type's codes are merged and deduplicated; toSet keeps first-seen order, so
                // codes from earlier types come first.
                types = (types + paramsTypes).toSet().toMutableList()
            }
        }
        FileLogger.debugWithTag("FileTypeUtils", "getFileTypes multipleType:$multipleType types:$types DOC_TYPE:32768 APPLICATION_TYPE:64")
        return types
    }

    @JvmStatic
    fun getMimeTypeFromUri(uri: Uri): String? {
        // Asks the provider behind the URI, which returns null when it reports no type.
        return MyApplication.getContext().contentResolver.getType(uri)
    }

    /**
     * Matches names ending in .apk, optionally followed by a dot and digits, in any case; the next
     * pattern requires the numeric suffix and the last one allows none.
     */
    private val APK_SPLIT_OR_PLAIN_PATTERN: Pattern = Pattern.compile("""(?i).+(\.apk)(\.[0-9]+[0-9]*)?$""")
    private val APK_SPLIT_PATTERN: Pattern = Pattern.compile("""(?i).+(\.apk)(\.[0-9]+[0-9]*)$""")
    private val APK_PATTERN: Pattern = Pattern.compile("""(?i).+(\.apk)$""")

    @JvmStatic
    fun isApkFileName(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }

        // True for both app.apk and app.APK.3.
        return APK_SPLIT_OR_PLAIN_PATTERN.matcher(fileName).matches()
    }

    @JvmStatic
    fun isSplitApkPath(path: String): Boolean {
        return APK_SPLIT_PATTERN.matcher(path).matches()
    }

    @JvmStatic
    fun matchesMimeCategory(mimeType: String, multipleTypes: Array<String>?): Boolean {
        // 通用类型匹配
        return when {
            // Each branch needs the matching wildcard in multipleTypes and the same top-level
            // prefix in mimeType; a null array matches nothing.
            multipleTypes?.contains("image/*") == true &&
                    mimeType.startsWith("image/") -> true

            multipleTypes?.contains("video/*") == true &&
                    mimeType.startsWith("video/") -> true

            multipleTypes?.contains("audio/*") == true &&
                    mimeType.startsWith("audio/") -> true

            multipleTypes?.contains("application/*") == true &&
                    mimeType.startsWith("application/") -> true

            multipleTypes?.contains("text/*") == true &&
                    mimeType.startsWith("text/") -> true

            else -> false
        }
    }

    @JvmStatic
    fun matchesSelectedTypes(
        file: BaseFileBean,
        multipleType: Array<String>?,
        mimeTypes: List<String>
    ): Boolean {

        if (file.displayName == null || file.isFolder()) return true

        if (multipleType == null || multipleType.contains("*/*")) {
            return true
        }

        // 优先匹配MIME类型
        val mimeType = getFileMimeType(file)

        if (mimeTypes.contains("*/*")) {
            if (matchesMimeCategory(mimeType, multipleType)) {
                return true
            }
        } else if (mimeTypes.contains("image/*")) {
            // 特殊处理通用图片类型
            if (multipleType.contains("image/*") &&
                mimeType.startsWith("image/")
            ) return true
        }
        // The video, audio, application and text checks run whatever the first branch decided;
        // each needs the wildcard in both lists and the prefix in the file's type.
        if (mimeTypes.contains("video/*")) {
            // 特殊处理通用视频类型
            if (multipleType.contains("video/*") &&
                mimeType.startsWith("video/")
            ) return true
        }
        if (mimeTypes.contains("audio/*")) {
            // 特殊处理通用音频类型
            if (multipleType.contains("audio/*") &&
                mimeType.startsWith("audio/")
            ) return true
        }
        if (mimeTypes.contains("application/*")) {
            // 特殊处理通用应用类型
            if (multipleType.contains("application/*") &&
                mimeType.startsWith("application/")
            ) return true
        }
        // Anything still unmatched falls to an exact comparison, so image/png then passes only if
        // multipleType lists image/png itself.
        if (mimeTypes.contains("text/*")) {
            // 特殊处理通用文本类型
            if (multipleType.contains("text/*") &&
                mimeType.startsWith("text/")
            ) return true
        }

        // 其他情况按原逻辑处理
        return multipleType.contains(mimeType)
    }
}
