/*
 * Helpers for common file tasks: checking free space on a destination volume, testing path
 * containment, copying content URIs into files, making files, choosing a free numbered file name,
 * listing files recursively and sniffing archive types from a few header bytes. The URI copy
 * targets and the temp-directory cleanup both work from one lazily built cache path, so AppContext
 * must be initialised before either is used. Most helpers log failures and return false, null or a
 * default code instead of throwing.
 */
package com.velvatra.common.fileutils

import android.net.Uri
import com.velvatra.common.AppContext
import com.oplus.filemanager.R.string as StringRes
import app.base.BaseFileBean
import com.velvatra.common.constants.ArchiveConstants
import app.animation.VolumeEnvironment
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StorageFormatter
import data.PathFileWrapper as LocalFileBean
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

private const val TAG = "FileUtils"
/**
 * Compared against the UTF-8 byte length of numbered candidate names in fetchFileName, not against
 * their character count.
 */
private const val MAX_FILE_NAME_LENGTH = 255

/**
 * Built on first access, so the app context must be ready by then. This lies inside the cache
 * directory, e.g. ".../cache/.uriFileTemp/".
 */
private val sUriToFileDirectoryPath: String by lazy {
    AppContext.getContext().cacheDir.absolutePath + File.separator + ".uriFileTemp" + File.separator
}

fun checkStorageAvailable(dest: BaseFileBean, srcFileSize: Long): Pair<Boolean, String> {
    val destPath = dest.data
    var availableSize = 0L
    var errorStorage = ""
    var distStorageRootPath = ""
    val context = AppContext.getContext()
    // The storage type selects which root path is measured; only types 1, 11 and 2 set an error
    // message, so every other type returns an empty string.
    when (StorageFormatter.getStorageTypeForContext(context, destPath)) {
        // internal storage types
        1, 11 -> {
            distStorageRootPath = VolumeEnvironment.resolveExternalSdDir(context)
            errorStorage = context.getString(StringRes.not_enough_storage_internal)
        }

        // external sd card
        2 -> {
            distStorageRootPath = VolumeEnvironment.getOtgSdPath(context)
            errorStorage = context.getString(StringRes.storage_external)
        }

        else -> {
            // For the path "/storage/emulated/0/a" the split gives ["", "storage", "emulated",
            // ...], so the root becomes "/storage/emulated"; destPath must be non-null with at
            // least two segments.
            val paths = destPath!!.split("/").toTypedArray()
            distStorageRootPath = File.separator + paths[1] + File.separator + paths[2]
        }
    }
    availableSize = FileSizeUtils.getAvailableSize(distStorageRootPath)
    Logger.debug(
        TAG,
        "srcSize =" + srcFileSize + ",availableSize =" + availableSize + ",rootPath =" + distStorageRootPath
    )
    // The first value is true when there is too little space, for example 100 bytes available
    // against a 200-byte source.
    return Pair(availableSize < srcFileSize, errorStorage)
}

fun isSubPath(oldPath: String?, newPath: String?): Boolean {
    oldPath ?: return false
    if (oldPath == newPath) return true
    // The trailing slash stops sibling names from matching: "/a/b" contains "/a/b/c" but not
    // "/a/bc"; a null newPath gives false unless both paths are equal.
    return newPath?.startsWith(
        if (oldPath.endsWith("/")) {
            oldPath
        } else {
            oldPath + "/"
        }
    ) ?: false
}

fun copyToFileByUri(uri: Uri, destPath: Path, isBufferStream: Boolean): Boolean {
    if (!Files.isDirectory(destPath.parent)) {
        Files.createDirectories(destPath.parent)
    }
    var bis: BufferedInputStream? = null
    var bos: BufferedOutputStream? = null
    var `is`: InputStream? = null
    // Opened before the try block, so a failure here is thrown to the caller instead of returning
    // false, and the target file is created or truncated before the source is opened.
    val os = FileOutputStream(destPath.toFile())
    try {
        `is` = AppContext.getContext().contentResolver.openInputStream(uri)
        bis = if (isBufferStream) {
            BufferedInputStream(`is`, 1024 * 512)
        } else {
            BufferedInputStream(`is`)
        }
        bos = if (isBufferStream) {
            BufferedOutputStream(os, 1024 * 512)
        } else {
            BufferedOutputStream(os)
        }
        // A 512 KiB chunk is read every time, even when isBufferStream asks only for the default
        // stream buffers.
        val byteArray = ByteArray(1024 * 512)
        var len = 0
        // The loop stops as soon as read returns -1 at end of stream or any count that is not
        // positive.
        while (bis.read(byteArray).also { len = it } > 0) {
            bos.write(byteArray, 0, len)
        }
        // The finally block runs after this return, closing each stream on success as well as on
        // failure; each close has its own try so one failing close does not skip the others.
        return true
    } catch (e: Exception) {
        Logger.error(TAG, "copyToFileByUri copy e=$e")
    } finally {
        try {
            bis?.close()
        } catch (e: IOException) {
            Logger.error(TAG, "copyToFileByUri close e=$e")
        }
        try {
            bos?.close()
        } catch (e: IOException) {
            Logger.error(TAG, "copyToFileByUri close e=$e")
        }
        try {
            os.close()
        } catch (e: IOException) {
            Logger.error(TAG, "copyToFileByUri close e=$e")
        }
        try {
            `is`?.close()
        } catch (e: IOException) {
            Logger.error(TAG, "copyToFileByUri close e=$e")
        }
    }
    return false
}

fun createFileIfAbsent(filePath: String): File? {
    val file = File(filePath)
    // An existing path is returned as is, even when it is a directory.
    if (file.exists()) {
        return file
    }
    var result: Boolean
    try {
        // createNewFile returns false when the file appeared after the exists check, which makes
        // this function return null.
        result = file.createNewFile()
    } catch (e: IOException) {
        result = false
        Logger.error(TAG, e.message)
    }
    return if (result) {
        file
    } else null
}

fun deleteUriTempDirectory() {
    // Reading this property builds the lazy cache path on first use.
    val path = uriToFileDirectoryPath
    if (path != null) {
        Logger.debug(TAG, "deleteUriTempDirectory mUriToFileDirectoryPath=$path")
        val tempFileCleaner = TempFileCleaner()
        tempFileCleaner.clean(LocalFileBean(path))
    }
}

fun createUniqueFileBean(
    parentDir: BaseFileBean,
    fileNameWithoutExt: String,
    ext: String
): BaseFileBean? {
    val destPath = parentDir.data
    if (destPath.isNullOrEmpty()) {
        return null
    }
    // Null is returned when the parent path is empty or when fetchFileName finds no free name.
    val filePath = fetchFileName(destPath, fileNameWithoutExt, ext)
    return filePath?.let {
        LocalFileBean(it)
    }
}

fun fetchFileName(parentDir: String, fileNameWithoutExt: String, ext: String): String? {
    if (parentDir.isNotEmpty()) {
        var newName: String? = ""
        val sb = StringBuilder()
        val isNotHiddenFile: Boolean = fileNameWithoutExt.isNotEmpty()
        // At most 100 candidates are tried; with base "photo" and ext ".jpg" they run "photo.jpg",
        // "photo_1.jpg" up to "photo_99.jpg", and null is returned if all of them exist.
        for (i in 0..99) {
            val appendName = "_$i"
            sb.append(fileNameWithoutExt)
            // An empty base name puts the suffix after ext, so ".cfg" becomes ".cfg_1", ".cfg_2"
            // and so on.
            if (isNotHiddenFile) {
                if (i > 0) {
                    sb.append(appendName)
                }
                sb.append(ext)
            } else {
                sb.append(ext)
                if (i > 0) {
                    sb.append(appendName)
                }
            }
            newName = sb.toString()
            sb.clear()
            // The first candidate is never shortened; only numbered names are checked against the
            // byte limit.
            if (i > 0) {
                val newNameBytes = newName.toByteArray(Charsets.UTF_8)
                val newNameByteLength = newNameBytes.size
                if (newNameByteLength >= MAX_FILE_NAME_LENGTH) {
                    // Characters are cut instead of bytes: for i = 12 the suffix "_12" has length
                    // 3, so 4 characters come off the base name, or off ext if the base is too
                    // short.
                    val needCutStringLength = appendName.length + 1
                    var newBaseName: String = fileNameWithoutExt
                    var newExtension: String = ext
                    if (fileNameWithoutExt.length > needCutStringLength) {
                        newBaseName = fileNameWithoutExt.substring(0, fileNameWithoutExt.length - needCutStringLength)
                    } else if (ext.length > needCutStringLength) {
                        newExtension = ext.substring(0, ext.length - needCutStringLength)
                    }
                    if (isNotHiddenFile) {
                        sb.append(newBaseName)
                        sb.append(appendName)
                        sb.append(newExtension)
                    } else {
                        sb.append(newBaseName)
                        sb.append(newExtension)
                        sb.append(appendName)
                    }
                    newName = sb.toString()
                    sb.clear()
                    Logger.debug(
                        TAG,
                        "fetchFileName newName is too long, cut short -> $newName"
                    )
                }
            }
            val checkFile = File(parentDir, newName)
            // The candidate existence check goes through JavaFileHelper.safeCheck with false as
            // the second argument.
            val exists = JavaFileHelper.safeCheck({ checkFile.exists() }, false)
            if (!exists) {
                return checkFile.absolutePath
            }
        }
    }
    return null
}

fun listAllFilePaths(file: File): List<String> {
    val paths = mutableListOf<String>()
    // Copies the recursive result into a fresh mutable list.
    paths.addAll(listFilePathsRecursively(file))
    return paths
}

fun listFilePathsRecursively(file: File): List<String> {
    val paths = mutableListOf<String>()
    // Directories are never added themselves; their non-hidden files are, and an empty directory
    // adds nothing.
    if (file.isDirectory) {
        // listFiles returns null for an unreadable directory, which then adds nothing to the
        // result.
        file.listFiles()?.forEach { fileBean ->
            if (fileBean.isDirectory) {
                paths.addAll(listFilePathsRecursively(fileBean))
            } else {
                val fileName = fileBean.name
                if (!fileName.startsWith(".")) {
                    paths.add(fileBean.absolutePath)
                }
            }
        }
    } else {
        val fileName = file.name
        if (!fileName.startsWith(".")) {
            paths.add(file.absolutePath)
        }
    }
    return paths
}

fun getCompressFileType(baseFileBean: BaseFileBean): Int {
    val path: String? = baseFileBean.data
    // The ".7z" suffix is checked on the path and on the URI string before any bytes are read.
    return if (path?.endsWith(".7z", ignoreCase = true) == true ||
        baseFileBean.localFileUri.toString().endsWith(".7z", ignoreCase = true)
    ) {
        5
    } else {
        if (path.isNullOrEmpty() && baseFileBean.localFileUri == null) {
            return 100
        }
        val header = ByteArray(3)
        var inputStream: InputStream? = null
        // The URI is read only when there is no path; opening the stream happens outside the try,
        // so an open failure is thrown to the caller.
        if (path.isNullOrEmpty()) {
            val localFileUri: Uri? = baseFileBean.localFileUri
            inputStream = AppContext.getContext().contentResolver.openInputStream(localFileUri!!)
        } else {
            inputStream = FileInputStream(File(path))
        }
        return try {
            // A file shorter than three bytes leaves the rest of the header at zero.
            inputStream?.read(header)
            val b1 = header[0]
            val b2 = header[1]
            val b3 = header[2]
            // Each byte is turned into hex on its own with no padding and with sign extension:
            // 0x0A gives "a" and a negative byte such as -117 gives "ffffff8b", and the key for
            // the headerTypes lookup is built this way.
            val headString =
                Integer.toHexString(b1.toInt()) + Integer.toHexString(b2.toInt()) + Integer.toHexString(
                    b3.toInt()
                )
            Logger.debug(TAG, "getCompressFileType headString=$headString")
            val type: Int? = ArchiveConstants.headerTypes[headString]
            // Header strings that are not in the table map to 100, which is also the result for a
            // missing source and for a read failure.
            type ?: 100
        } catch (e: java.lang.Exception) {
            Logger.error(TAG, "getCompressFileType failed: ${e.message}")
            100
        } finally {
            try {
                inputStream?.close()
            } catch (ignore: java.lang.Exception) {
            }
        }
    }
}

/**
 * 获取uri对应的挂载点之后地址
 */
fun getPathAfterFirstSlash(data: String): String {
    // Only the first slash counts: "a/b/c" gives "b/c", "/storage/x" gives "storage/x", and a
    // string with no slash gives "".
    val firstSlashIndex = data.indexOf('/')
    return if (firstSlashIndex != -1) {
        data.substring(firstSlashIndex + 1)
    } else {
        ""
    }
}

fun List<BaseFileBean>?.containsExternalStorageFile(): Boolean =
    this?.any { it.localType == 1610612736 } ?: false

val uriToFileDirectoryPath: String
    get() {
        // Public read-only access to the lazy cache path, so the first read needs the app context.
        return sUriToFileDirectoryPath
    }
