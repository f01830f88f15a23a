package com.velvatra.common.fileutils

import android.net.Uri
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.category.PathConfig
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

object FileUtils2 {
private val TAG: String = "FileUtils"

/**
 * Resolved on first access; the value always ends with a separator.
 */
private val uriTempDir: String by lazy {
    MyApplication.getAppContext().cacheDir.absolutePath + java.io.File.separator + ".uriFileTemp" + java.io.File.separator
}

private val dfmTempDir: String by lazy {
    MyApplication.getAppContext().cacheDir.absolutePath + File.separator + ".dfmFileTemp" + File.separator
}

private const val MAX_FILE_NAME_PATH_LENGTH = 255

/**
 * Check if onPath is filePath itself or lies under filePath.
 */
fun isPathUnder(filePath: String?, onPath: String?): Boolean {
    return filePath?.let {
        if (filePath == onPath) {
            true
        } else {
            // A trailing "/" is added before the prefix test, so "/a/bc" is not counted as under
            // "/a/b", while "/a/b/c" is.
            onPath?.startsWith("${filePath.takeIf { path -> path.endsWith("/") } ?: "$filePath/"}") == true
        }
    } ?: false
}

/**
 * Copies the content behind [uri] into the file at [destPath], creating the parent directories if needed.
 *
 * @param uri          Resource Identifier of the content.
 * @param destPath     Destination file.
 * @param isSourceByte When true, both streams use a 512 KB buffer.
 * @return true if the copy finished, false if it failed.
 */
fun copyUriToFile(uri: Uri, destPath: Path, isSourceByte: Boolean): Boolean {
    var inputStream: InputStream? = null
    val fileDestination = destPath.toFile()

    // The parent must exist before the FileOutputStream is opened. These steps sit outside the
    // try, so their exceptions reach the caller instead of returning false.
    if (!Files.isDirectory(destPath.parent)) {
        Files.createDirectories(destPath.parent)
    }

    // Opening the stream truncates any existing file at destPath, even if the copy then fails.
    val fileOutputStream = FileOutputStream(fileDestination)

    var bis: BufferedInputStream? = null
    var bos: BufferedOutputStream? = null

    var copyStatus = false

    val BUFFER_SIZE = 512 * 1024

    val buffer = ByteArray(BUFFER_SIZE)

    var len: Int

    try {

        // If this returns null, the first read throws, which is caught and turns into a false
        // result.
        val fis = MyApplication.getAppContext().contentResolver.openInputStream(uri)

        // 获取输入流和输出流
        inputStream = fis

        bis = when (isSourceByte) {
            true -> BufferedInputStream(inputStream, BUFFER_SIZE)
            else -> BufferedInputStream(inputStream)
        }
        bos = when (isSourceByte) {
            true -> BufferedOutputStream(fileOutputStream, BUFFER_SIZE)
            else -> BufferedOutputStream(fileOutputStream)
        }

        // 读取并写入数据
        while (bis.read(buffer).also { len = it } > 0) {
            bos.write(buffer, 0, len)
        }
        // Set only after the whole source was read into the output buffer.
        copyStatus = true
    } catch (e: Exception) {
        Logger2.errorWithTag(TAG, "copyToFileByUri copy e=$e")
    } finally {
        // Each close has its own try, so one failing close does not skip the others. The buffered
        // wrappers close before the raw streams.
        try {
            bis?.close()
        } catch (e: IOException) {
            Logger2.errorWithTag(TAG, "copyToFileByUri close e=$e")
        }
        try {
            bos?.close()
        } catch (e: IOException) {
            copyStatus = false
            Logger2.errorWithTag(TAG, "copyToFileByUri close e=$e")
        }
        try {
            fileOutputStream.close()
        } catch (e: IOException) {
            Logger2.errorWithTag(TAG, "copyToFileByUri close e=$e")
        }
        try {
            inputStream?.close()
        } catch (e: IOException) {
            Logger2.errorWithTag(TAG, "copyToFileByUri close e=$e")
        }
    }

    return copyStatus
}

/**
 * Returns an existing entry as it is, even a directory. Returns null if createNewFile reports
 * false or throws. Parent directories are not created.
 */
fun createFileIfAbsent(filePath: String): File? {
    val file = File(filePath)
    if (file.exists()) {
        return file
    }
    try {
        if (file.createNewFile()) {
            return file
        }
    } catch (e: IOException) {
        Logger2.errorWithTag(TAG, e.message)
    }
    return null
}

fun clearUriTempDirectory() {
    val mUriToFileDirectoryPath: String? =
        getUriTempDirPath()
    if (mUriToFileDirectoryPath != null) {
        Logger2.debugWithTag(TAG, "deleteUriTempDirectory mUriToFileDirectoryPath=$mUriToFileDirectoryPath")
        FileDeleteHelper().deleteFile(PathFileWrapper(mUriToFileDirectoryPath))
    }
}

/**
 * Help to getUniqueFileName under the same parent folder.
 *
 * @param parentDir Parent Dir.
 * @param fileName file name we used to find a free file name, do NOT with any extensions.
 * @param fileExtension File Extension.
 * @return absolute path of a file that does not exist yet, or null if none was found.
 */
fun getUniqueFilePath(parentDir: String, fileName: String, fileExtension: String): String? {
    // Tries at most 100 names, e.g. "a.txt", "a_1.txt" … "a_99.txt". With an empty name the number
    // follows the extension: ".txt", ".txt_1". An empty parentDir or 100 taken names yield null.
    if (parentDir.isNotEmpty()) {
        val sb = StringBuilder()
        val isEmptyName = fileName.isEmpty()
        for (i in 0..99) {

            val numStr = "_$i"

            // If we have empty name, then give a ordered name.
            if (isEmptyName) {
                sb.append(fileExtension)

                // Append number in this place
                if (i > 0) {
                    sb.append(numStr)
                }
            } else { // Otherwise, give name with extension
                sb.append(fileName)

                // Append number in this place
                if (i > 0) {
                    sb.append(numStr)
                }
                sb.append(fileExtension)
            }

            var uniqueFileName = sb.toString()

            sb.clear()

            if (i > 0) {
                val maxLenSize = numStr.length + 1
                val length = uniqueFileName.toByteArray().size
                // The limit is measured in encoded bytes, but the cut below counts chars. It
                // happens once, so a multi-byte name can stay over 255 bytes.
                if (length >= MAX_FILE_NAME_PATH_LENGTH) {
                    // Shorten the name, or else the extension, once to make room for the number
                    var dName = fileName
                    var dExtension = fileExtension
                    when {
                        // For "_5", maxLenSize is 3, so 3 chars come off the name. If neither part
                        // is longer than that, nothing is trimmed.
                        fileName.length > maxLenSize -> {
                            dName = fileName.substring(0, fileName.length - maxLenSize)
                        }

                        fileExtension.length > maxLenSize -> {
                            dExtension = fileExtension.substring(0, fileExtension.length - maxLenSize)
                        }
                    }

                    // Append number in this place
                    if (isEmptyName) {
                        sb.append(dName)
                        sb.append(dExtension)
                        sb.append(numStr)
                    } else {
                        sb.append(dName)
                        sb.append(numStr)
                        sb.append(dExtension)
                    }
                    uniqueFileName = sb.toString()
                    sb.clear()
                    Logger2.debugWithTag(
                        TAG,
                        "fetchFileName newName is too long, cut short -> $uniqueFileName"
                    )
                }
            }
            val outFile = File(parentDir, uniqueFileName)
            // A false result, including the fallback passed to runSafely, makes the name count as
            // free.
            val isExist = JavaFileHelper.runSafely({ outFile.exists() }, false)
            if (!isExist) {
                return outFile.absolutePath
            } else {
                continue
            }
        }
    }
    return null
}

/**
 * create unique file.
 */
fun createUniqueFileBean(parentDir: BaseFileBean, fileName: String, fileExtension: String): BaseFileBean? {
    // Null when the bean has no path, an empty path, or no free name.
    return parentDir.path?.takeIf { it.isNotEmpty() }?.let { parentPath ->
        getUniqueFilePath(parentPath, fileName, fileExtension)?.let { PathFileWrapper(it) }
    }
}

/**
 * list file paths recursively.
 */
fun listFilePaths(fileObject: File): List<String> {
    val fileList = ArrayList<String>()
    fileList.addAll(collectFilePaths(fileObject))
    return fileList
}

/**
 * Collect file paths recursively, skipping names that start with a dot.
 */
fun collectFilePaths(fileObject: File): List<String> {
    val fileList = ArrayList<String>()
    // Only file names are checked for a leading dot. Dot-named directories are still descended
    // into, and directories are never added themselves.
    if (fileObject.isDirectory) {
        // If it's a directory, get its files and recursively get paths
        fileObject.let { directory ->
            JavaFileHelper.listFileObjects(directory)?.forEach { file ->
                if (file.isDirectory) {
                    fileList.addAll(collectFilePaths(file))
                } else {
                    if (!file.name.startsWith(".")) {
                        fileList.add(file.absolutePath)
                    }
                }
            }
        }
    } else {
        // If it's a file that is not hidden, add its path to the list
        if (!fileObject.name.startsWith(".")) {
            fileList.add(fileObject.absolutePath)
        }
    }
    return fileList
}

/**
 * Detect the archive type from the .7z extension or from the first bytes of the file.
 */
fun getCompressFileType(fileBeanItem: BaseFileBean): Int {
    // The .7z extension, on the path or the uri string, wins before any bytes are read.
    if (fileBeanItem.path?.endsWith(".7z", ignoreCase = true) == true || fileBeanItem.uri.toString()
            .endsWith(".7z", ignoreCase = true)
    ) {
        return 5
    }
    if (fileBeanItem.path.isNullOrEmpty() && fileBeanItem.uri == null) {
        return 100
    }

    //step.1, read the first 3 bytes through input stream.
    val fileHead = ByteArray(3)
    // Opened outside the try, so a missing file's exception reaches the caller. A null uri stream
    // leaves the head as zeros.
    val sysSteam: InputStream? =
        if (fileBeanItem.path.isNullOrEmpty()) {
            MyApplication.getAppContext().contentResolver.openInputStream(
                fileBeanItem.uri!!,
            )
        } else {
            FileInputStream(File(fileBeanItem.path!!))
        }

    try {
        // A file shorter than 3 bytes leaves the rest of the head as zero.
        sysSteam?.read(fileHead)
    } catch (e: Exception) {
        Logger2.errorWithTag(TAG, "getCompressFileType failed: ${e.message}")
        return 100
    } finally {
        try {
            sysSteam?.close()
        } catch (e: Exception) {
        }
    }

    //step.2, convert signature to hex string
    val hex0 = java.lang.Integer.toHexString(fileHead[0].toInt())
    val hex1 =
        java.lang.Integer.toHexString(fileHead[1].toInt())
    val hex2 =
        java.lang.Integer.toHexString(fileHead[2].toInt())
    val headString = hex0 + hex1 + hex2

    //step.3 matching a valid compress file type type.
    Logger2.debugWithTag(TAG, "getCompressFileType headString=$headString")
    val resType = PathConfig.signatureTypes[headString] ?: 100

    return resType
}

//Obtain the file name based on the full path
fun getFileNameFromPath(data: String): String {
    // A path with no '/' or ending in '/' yields "".
    val result = data.lastIndexOf('/')
    if (result != -1) {
        return data.substring(result + 1)
    }
    return ""
}

/**
 * Build a name from fileName and fileExtension, numbered if needed, that is not in existFileNameList.
 */
fun generateNonConflictingName(
    existFileNameList: List<String>,
    fileName: String,
    fileExtension: String
): String? {
    val sb = StringBuilder()
    val isEmptyName = fileName.isEmpty()

    for (i in 0..99) {
        val numStr = "_$i"

        // If we have empty name, then give a ordered name.
        if (isEmptyName) {
            sb.append(fileExtension)

            // Append number in this place
            if (i > 0) {
                sb.append(numStr)
            }
        } else { // Otherwise, give name with extension
            sb.append(fileName)

            // Append number in this place
            if (i > 0) {
                sb.append(numStr)
            }
            sb.append(fileExtension)
        }

        var uniqueFileName = sb.toString()

        sb.clear()

        if (i > 0) {
            val maxLenSize = numStr.length + 1
            val length = uniqueFileName.toByteArray().size
            if (length >= MAX_FILE_NAME_PATH_LENGTH) {
                // Shorten the name, or else the extension, once to make room for the number
                var dName = fileName
                var dExtension = fileExtension
                when {
                    fileName.length > maxLenSize -> {
                        dName = fileName.substring(0, fileName.length - maxLenSize)
                    }

                    fileExtension.length > maxLenSize -> {
                        dExtension = fileExtension.substring(0, fileExtension.length - maxLenSize)
                    }
                }
                if (fileName.isEmpty()) {
                    sb.append(dName)
                    sb.append(dExtension)
                    sb.append(numStr)
                } else {
                    sb.append(dName)
                    sb.append(numStr)
                    sb.append(dExtension)
                }
                uniqueFileName = sb.toString()
                sb.clear()
                Logger2.debugWithTag(TAG, "fetchFileName newName is too long, cut short -> $uniqueFileName")
            }
        }

        // Exact, case-sensitive match against the given names. Naming and trimming follow
        // getUniqueFilePath.
        if (uniqueFileName !in existFileNameList) {
            return uniqueFileName
        }
    }
    return null
}

fun checkEnoughSpace(dest: BaseFileBean, extraSpace: Long): Pair<Boolean, String> {
    val toPath = dest.path
    val sCtx = MyApplication.getAppContext()
    val sType = StorageUtils.getStorageTypeForContext(sCtx, toPath)
    // Picks the volume root to measure, the name for the message, and whether to keep a reserve.
    val (rootPath, rootName, checkOffset) = when (sType) {
        1, 11 -> {
            Triple(
                VolumeEnvironment.resolveExternalSdDir(sCtx),
                sCtx.getString(FileManagerStringIds.not_enough_storage_internal),
                true
            )
        }

        2 -> {
            Triple(
                VolumeEnvironment.getOtgSdPath(sCtx),
                sCtx.getString(FileManagerStringIds.storage_external),
                false
            )
        }

        4 -> {
            // The same fallback string is used for both the path and the name.
            val mountPath = DFMManager.mountPath ?: "/mnt/dfs/"
            val remoteDeviceName = DFMManager.remoteDeviceName ?: "/mnt/dfs/"
            Triple(mountPath, remoteDeviceName, true)
        }

        else -> {
            // Needs a non-null path with at least two segments. "/storage/emulated/0/x" measures
            // "/storage/emulated".
            val parts = toPath!!.split("/")
            Triple("${File.separator}${parts[1]}${File.separator}${parts[2]}", "", false)
        }
    }
    //There is no minimum check for external, because the external card should be fully used (non-system-occupied)
    val mb100 = if (checkOffset) 100 * 1024 * 1024L else 0L
    val availableSize: Long = FeatureUtils.getStorageAvailableSize(rootPath) - mb100
    Logger2.debugWithTag(
        TAG,
        "shouldSubMinRecyclerSize $checkOffset srcSize =$extraSpace,availableSize =$availableSize,rootPath =$rootPath"
    )
    // 磁盘空间不足
    return Pair(availableSize < extraSpace, rootName)
}

fun getUriTempDirPath(): String = uriTempDir
fun getDfmTempDirPath(): String = dfmTempDir

/**
 * Whether any bean in the list has the type 1610612736.
 */
fun hasFlaggedFile(selectFileList: List<BaseFileBean>?): Boolean {
    // Null or empty lists give false.
    selectFileList?.let {
        for (file in selectFileList.iterator()) {
            if (file.localType == FileTypeHelper.TYPE_DRM) {
                return true
            }
        }
    }
    return false
}
}
