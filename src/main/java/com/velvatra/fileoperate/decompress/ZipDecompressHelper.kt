/*
 * Extracts ZIP archives and builds preview trees of their entries, using zip4j for archives that
 * need a password and java.util.zip or commons-compress for the rest. For unprotected archives,
 * both preview and extraction try three readers in a fixed order: java.util.zip with the first
 * charset from getZipEncoding, then commons-compress, then java.util.zip with the second charset.
 * Each reader returns null on failure so the next one is tried. Extraction filters entries by the
 * selected names, reports a total through setTotalSize and then advances progress per chunk or per
 * entry. It checks the inherited isCancelled flag between steps.
 */
package com.velvatra.fileoperate.decompress

import android.os.Build
import android.util.ArrayMap
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.decompress.DecompressHelper.DecompressListener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.io.inputstream.ZipInputStream
import net.lingala.zip4j.model.FileHeader
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry

class ZipDecompressHelper : DecompressHelper() {
    companion object {
        private const val TAG = "ZipDecompressHelper"
    }

    /**
     * Uses the requiresPassword result to pick the route: true goes to zip4j extraction with the
     * given password, false goes to the reader fallback chain, which ignores the password.
     */
    override fun doDecompress(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        nameList: MutableList<BaseDecompressFile>?,
        listener: DecompressListener?,
    ): Boolean {
        FileLogger.debugWithTag(TAG, "start zip decompress: targetPath=${destParentFile.path}")
        return if (requiresPassword(sourceFile)) {
            decompressEncryptFile(
                sourceFile,
                destParentFile,
                password,
                nameList,
            )
        } else {
            decompressNormalFile(
                sourceFile,
                destParentFile,
                nameList,
            )
        }
    }

    /**
     * Returns true only when the chosen sample entry is encrypted and a stream on it can be opened
     * and read with this password. Only ZipException is caught here.
     */
    override fun checkPassword(sourceFile: BaseFileBean, password: String?): Boolean {
        if (sourceFile.path.isNullOrEmpty()) return false

        var zipFile: ZipFile? = null
        var targetHeader: FileHeader? = null
        var nonEmptyFileHeader: FileHeader? = null

        try {
            zipFile = openZipFile(sourceFile.path!!, password)
            val fileHeaders = zipFile?.fileHeaders
            if (fileHeaders.isNullOrEmpty()) return false

            /**
             * zip4j 中存在无密码的目录，需要查找第一个存在密码的普通文件来判定
             */
            for (i in (fileHeaders.size - 1) downTo 0) {
                val header = fileHeaders[i]
                if (header == null) continue
                if (!header.isDirectory) {
                    if (nonEmptyFileHeader == null) {
                        nonEmptyFileHeader = header
                    }
                    if (header.uncompressedSize > 0) {
                        targetHeader = header
                        break
                    }
                }
            }

            // When every file entry is empty, the fallback is tested instead. With only
            // directories, both stay null and the result is false.
            if (targetHeader == null) {
                targetHeader = nonEmptyFileHeader
            }

            return (targetHeader?.isEncrypted == true) && zipFile?.let { verifyHeaderPassword(it, targetHeader) } == true
        } catch (e: ZipException) {
            FileLogger.errorWithTag(TAG, "verifyPassword error: ${e.message})")
            return false
        }
    }

    /**
     * Any exception while opening or reading the archive is logged and reported as not encrypted.
     */
    override fun isEncrypted(sourceFile: BaseFileBean): Boolean {
        return try {
            ZipFile(File(sourceFile.path)).isEncrypted
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "isEncrypted error: ${e.message})")
            false
        }
    }

    /**
     * Any attempt that sees more than 50 entries ends with 113 at once: 51 entries gives 113,
     * while 50 still builds a tree. Keys and lists of the map are filled by createPreviewFileTree.
     */
    override fun buildPreviewTree(sourceFile: BaseFileBean): Pair<Int, ArrayMap<String, MutableList<BaseDecompressFile>>?> {
        // result codes: 111 success, 113 more than 50 entries, 114 failed
        try {
            if (requiresPassword(sourceFile)) {
                // The password is not applied in this branch. Only header metadata is read, so
                // entry names can be listed without it.
                val zipFile = openZipFile(sourceFile.path!!)
                if (zipFile == null) {
                    return Pair(114, null)
                }
                val fileHeaders = zipFile.fileHeaders
                if (fileHeaders != null && fileHeaders.size > 50) {
                    return Pair(113, null)
                }
                val fileHeaderPrefixHashMap = ArrayMap<String, MutableList<BaseDecompressFile>>()
                fileHeaders?.forEach { fileHeader ->
                    fileHeader?.run {
                        // unify fileHeader properties
                        isFileNameUTF8Encoded = false
                        if (pathValidator.isValid(fileName)) {
                            createPreviewFileTree(
                                file = ZipEntryInfo(this),
                                fileMap = fileHeaderPrefixHashMap,
                            )
                        }
                    }
                }
                return Pair(111, fileHeaderPrefixHashMap)
            } else {
                // A null from an attempt means that reader could not open or enumerate the
                // archive, so the next reader is tried. A non-null pair, including 113, ends the
                // chain.
                val result = getJavaZipPreviews(sourceFile, getZipEncoding(1))
                if (result != null) {
                    return result
                }

                val apacheResult = getApacheZipPreviews(sourceFile)
                if (apacheResult != null) {
                    return apacheResult
                }

                val java7Result = getJavaZipPreviews(sourceFile, getZipEncoding(2))
                if (java7Result != null) {
                    return java7Result
                }

                return Pair(114, null)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "preview failedL ${e.message}")
            return Pair(114, null)
        }
    }

    override fun createDecompressFile(sourcePath: String): ZipEntryInfo {
        // Builds an entry wrapper with no ZIP entry, carrying only the source path.
        return ZipEntryInfo(null as ZipEntry?).setSourcePath(sourcePath) as ZipEntryInfo
    }

    fun openJavaZipFile(targetPath: String, charset: String?): java.util.zip.ZipFile? {
        return try {
            // A null or empty charset falls back to gbk. An unknown charset name makes
            // Charset.forName throw, which is caught here and yields null.
            val encoding = if (charset.isNullOrEmpty()) "gbk" else charset
            FileLogger.debugWithTag(TAG, "getJavaZipFile encoding =$encoding")
            java.util.zip.ZipFile(targetPath, Charset.forName(encoding))
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Failed to getJavaZipFile: ${e.message})")
            null
        }
    }

    /**
     * All or nothing: if enumerating any entry throws, for example on a name the chosen charset
     * cannot decode, null is returned and the entries read so far are dropped. The caller then
     * moves on to another reader.
     */
    fun getJavaEntries(zipFile: java.util.zip.ZipFile?): List<ZipEntry>? {
        if (zipFile == null) {
            return null
        }
        val result = mutableListOf<ZipEntry>()
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            try {
                result.add(entries.nextElement())
            } catch (e: Exception) {
                return null
            }
        }
        return result
    }

    fun getApacheEntries(zipFile: org.apache.commons.compress.archivers.zip.ZipFile?): List<ZipEntry>? {
        if (zipFile == null) {
            return null
        }
        val result = mutableListOf<ZipEntry>()
        val entries = zipFile.entries
        while (entries.hasMoreElements()) {
            // runCatching is inline, so the return inside onFailure leaves getApacheEntries with
            // null, not just the lambda.
            runCatching {
                result.add(entries.nextElement())
            }.onFailure {
                FileLogger.errorWithTag(TAG, "getApacheZipFileEntries $it")
                return null
            }
        }
        return result
    }

    /**
     * Returns null, not a failure code, when the archive cannot be opened or enumerated or an
     * exception occurs. That lets buildPreviewTree try its next reader. The file is closed on
     * every path by the finally block.
     */
    fun getJavaZipPreviews(
        sourceFile: BaseFileBean, charset: String
    ): Pair<Int, ArrayMap<String, MutableList<BaseDecompressFile>>?>? {
        var zipFile: java.util.zip.ZipFile? = null
        try {
            zipFile = openJavaZipFile(sourceFile.path!!, charset)
            val javaEntries = getJavaEntries(zipFile)
            if (javaEntries == null) {
                return null
            }

            if (javaEntries.size > 50) {
                return Pair(113, null)
            }
            val fileHeaderPrefixHashMap = ArrayMap<String, MutableList<BaseDecompressFile>>()
            javaEntries.forEach { zipEntry ->
                if (pathValidator.isValid(zipEntry.name)) {
                    createPreviewFileTree(
                        file = ZipEntryInfo(zipEntry),
                        fileMap = fileHeaderPrefixHashMap,
                    )
                }
            }
            return Pair(111, fileHeaderPrefixHashMap)
        } catch (e: Exception) {
            FileLogger.errorWithTag(
                TAG, "getJavaZipPreviewFiles failed: charset=$charset, error=${e.message}"
            )
        } finally {
            closeQuietly(zipFile)
        }
        return null
    }

    /**
     * Only IOException is handled here. Other exceptions propagate to buildPreviewTree, which
     * reports 114, after the finally block closes the file.
     */
    fun getApacheZipPreviews(
        sourceFile: BaseFileBean,
    ): Pair<Int, ArrayMap<String, MutableList<BaseDecompressFile>>?>? {
        var apacheZipFile: org.apache.commons.compress.archivers.zip.ZipFile? = null
        try {
            apacheZipFile = org.apache.commons.compress.archivers.zip.ZipFile(sourceFile.path!!)
            FileLogger.debugWithTag(TAG, "getApacheZipPreviewFiles encoding=${apacheZipFile.encoding}")
            val javaEntries = getApacheEntries(apacheZipFile)
            if (javaEntries == null) {
                return null
            }

            if (javaEntries.size > 50) {
                return Pair(113, null)
            }
            val fileHeaderPrefixHashMap = ArrayMap<String, MutableList<BaseDecompressFile>>()
            javaEntries.forEach { zipEntry ->
                if (pathValidator.isValid(zipEntry.name)) {
                    createPreviewFileTree(
                        file = ZipEntryInfo(zipEntry), fileMap = fileHeaderPrefixHashMap
                    )
                }
            }
            return Pair(111, fileHeaderPrefixHashMap)
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, "getJavaZipPreviewFiles failed: error=${e.message}")
        } finally {
            closeQuietly(apacheZipFile)
        }
        return null
    }

    /**
     * Takes ownership of zipIn and closes it on each path that returns normally, including the
     * skip paths. The target file is created if missing; an existing file is truncated by
     * FileOutputStream.
     */
    fun decompressCopy(
        entry: ZipEntry, zipIn: InputStream?, destParentFile: BaseFileBean
    ) {
        val file = File(destParentFile.path, entry.name)
        // Entry names such as "../x" could resolve outside the destination, so such entries are
        // skipped instead of written.
        if (!isInsideDir(destParentFile.path, file)) {
            FileLogger.debugWithTag(TAG, "decompressCopy: entry outside target dir, skip: ${entry.name}")
            closeQuietly(zipIn)
            return
        }
        val parentFile = file.parentFile
        forceMkdirs(parentFile)
        if (!file.exists() && !file.createNewFile()) {
            FileLogger.debugWithTag(TAG, "decompressCopy: createNewFile failed")
            closeQuietly(zipIn)
            return
        }
        val outputStream = FileOutputStream(file)

        if (zipIn == null) {
            closeQuietly(outputStream)
            return
        }

        // The entry size is -1 when unknown, so such entries take the default-buffer branch.
        // Example: a 1,000,000-byte entry exceeds 524288 and gets 512 KiB stream buffers; a
        // 4,000-byte entry gets default ones.
        val totalSize = entry.size.toInt()
        val bufferOut = ByteArray(524288)
        var bin: InputStream? = null
        var bos: BufferedOutputStream? = null
        // large entries use a larger stream buffer
        if (totalSize > 524288) {
            bin = BufferedInputStream(zipIn, 524288)
            bos = BufferedOutputStream(outputStream, 524288)
        } else {
            bin = BufferedInputStream(zipIn)
            bos = BufferedOutputStream(outputStream)
        }
        var c: Int
        try {
            // Each read fills at most 524288 bytes of bufferOut, and progress advances by exactly
            // the bytes written.
            while (bin.read(bufferOut).also { c = it } > 0) {
                if (isCancelled) {
                    // On cancellation, the partly written file is deleted before leaving the loop,
                    // so no truncated output remains.
                    val result = file.delete()
                    FileLogger.debugWithTag(TAG, "decompressCopy: Delete file when cancel: [$result], ${file.name}")
                    break
                }
                bos.write(bufferOut, 0, c)
                updateProgress(c.toLong())
            }
        } finally {
            // close stream
            closeQuietly(bin)
            closeQuietly(bos)
            closeQuietly(zipIn)
            closeQuietly(outputStream)
        }
    }

    /**
     * Returns false if every reader fails, if the user cancels, if a directory cannot be created,
     * or if any exception occurs. Files written before that point are kept. Entries skipped as
     * outside the destination do not cause a false result.
     */
    fun decompressNormalFile(
        sourceFile: BaseFileBean, destParentFile: BaseFileBean, nameList: MutableList<BaseDecompressFile>?
    ): Boolean {
        FileLogger.debugWithTag(TAG, "start to decompressNormalFile")
        val destFile = File(destParentFile.path)
        forceMkdirs(destFile)

        var java7ZipFile: java.util.zip.ZipFile? = null
        var zipFile: org.apache.commons.compress.archivers.zip.ZipFile? = null
        try {
            java7ZipFile = openJavaZipFile(sourceFile.path!!, getZipEncoding(1))
            // java7ZipFile and zipFile may both be set after the fallbacks, and each early return
            // closes both. The reader that produced the entries also decides which one serves
            // their streams further down.
            var entries: List<ZipEntry>? = getJavaEntries(java7ZipFile)
            if (entries == null) {
                FileLogger.debugWithTag(
                    TAG, "decompressNormalFile: failed open file by ${getZipEncoding(1)}, try ApacheZip}"
                )
                closeQuietly(java7ZipFile)
                zipFile = try {
                    org.apache.commons.compress.archivers.zip.ZipFile(sourceFile.path!!)
                } catch (e: IOException) {
                    FileLogger.debugWithTag(TAG, "decompressNormalFile: ApacheZip open failed: ${e.message}")
                    null
                }
                entries = getApacheEntries(zipFile)
                if (entries == null) {
                    FileLogger.debugWithTag(TAG, "decompressNormalFile: failed open file by ApacheZip, exit")
                    closeQuietly(zipFile)
                    java7ZipFile = openJavaZipFile(sourceFile.path!!, getZipEncoding(2))
                    entries = getJavaEntries(java7ZipFile)
                    if (entries == null) {
                        FileLogger.debugWithTag(TAG, "decompressNormalFile: failed open file by ${getZipEncoding(2)}, exit")
                        closeQuietly(java7ZipFile)
                        return false
                    }
                }
            }
            // A null or empty nameList keeps every entry. Otherwise, isSelected decides for each
            // entry by name and directory flag.
            val needFilter = !nameList.isNullOrEmpty()
            val filteredEntry = mutableListOf<ZipEntry>()
            var totalSize = 0L
            for (ze in entries) {
                // filter file list to decompress file
                val needFilterByName = needFilter && !isSelected(ze.name, ze.isDirectory, nameList!!)
                if (!needFilterByName) {
                    filteredEntry.add(ze)
                    // The total is the sum of the uncompressed sizes of the kept entries, matching
                    // the per-chunk byte counts that decompressCopy reports.
                    totalSize += ze.size
                }
                if (isCancelled) {
                    FileLogger.debugWithTag(TAG, "decompressNormalFile failed: cancelled when calculate")
                    closeQuietly(java7ZipFile)
                    closeQuietly(zipFile)
                    return false
                }
            }
            // The total must be set before copying starts, because updateProgress is measured
            // against it.
            setTotalSize(totalSize)
            for (ze in filteredEntry) {
                if (ze.isDirectory) {
                    val zipDir = ze.name
                    val dirFile = File(destParentFile.path, zipDir)
                    if (!isInsideDir(destParentFile.path, dirFile)) {
                        FileLogger.debugWithTag(TAG, "decompressNormalFile: entry outside target dir, skip: $zipDir")
                        continue
                    }
                    // 创建目录
                    val createDir = forceMkdirs(dirFile)
                    if (!createDir) {
                        FileLogger.debugWithTag(
                            TAG,
                            "forceMkdirs failed,destParentFile.path=${destParentFile.path},name=${ze.name}"
                        )
                        closeQuietly(java7ZipFile)
                        closeQuietly(zipFile)
                        return false
                    }
                } else {
                    // commons-compress returns ZipArchiveEntry, a ZipEntry subclass, so the entry
                    // type shows which open file can supply its stream. Plain ZipEntry objects
                    // come from the java.util.zip file.
                    val fis = if (ze is ZipArchiveEntry) zipFile?.getInputStream(ze) else java7ZipFile?.getInputStream(ze)
                    decompressCopy(
                        entry = ze,
                        zipIn = fis,
                        destParentFile = destParentFile
                    )
                }

                if (isCancelled) {
                    FileLogger.debugWithTag(TAG, "decompressNormalFile failed: cancelled when decompress")
                    closeQuietly(java7ZipFile)
                    closeQuietly(zipFile)
                    return false
                }
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "decompressNormalFile failed: exception=${e.message}")
            closeQuietly(java7ZipFile)
            closeQuietly(zipFile)
            FileLogger.debugWithTag(TAG, "decompressNormalFile return false")
            return false
        }
        closeQuietly(java7ZipFile)
        closeQuietly(zipFile)
        return true
    }

    /**
     * Progress is counted in entries, not bytes: each kept header adds 1 to the total and 1 per
     * extraction. Example: 3 selected headers give a total of 3 and three steps.
     */
    fun decompressEncryptFile(
        sourceFile: BaseFileBean,
        destParentFile: BaseFileBean,
        password: String?,
        nameList: MutableList<BaseDecompressFile>?
    ): Boolean {
        FileLogger.debugWithTag(TAG, "start to decompressEncryptFile")
        // init zip file
        val zipFile = openZipFile(sourceFile.path!!, password)
        if (zipFile == null) {
            FileLogger.debugWithTag(TAG, "decompressEncryptFile: Get zip file null")
            return false
        }

        try {
            FileLogger.debugWithTag(TAG, "decompressEncryptFile: start to decompress selected files")
            val fileHeaders = zipFile.fileHeaders
            if (fileHeaders.isNullOrEmpty()) {
                FileLogger.errorWithTag(TAG, "internalDecompress failed: file head is empty")
                return false
            }
            // decompress list if list not null or empty and at least one element
            val needUnzipFiles = !nameList.isNullOrEmpty()
            val filteredFiles = mutableListOf<FileHeader>()
            var totalSize = 0L
            zipFile.fileHeaders?.forEach { fileHeader ->
                if (isCancelled) {
                    FileLogger.debugWithTag(TAG, "Failed to decompress: cancelled when calculate")
                    // Returning from inside forEach leaves the whole method, because forEach is
                    // inline.
                    return false
                }
                fileHeader?.also {
                    val needFilterByName =
                        needUnzipFiles && !isSelected(it.fileName, it.isDirectory, nameList!!)
                    if (!needFilterByName) {
                        filteredFiles.add(it)
                        totalSize += 1
                    }
                }
            }
            if (zipFile.isEncrypted && !password.isNullOrEmpty()) {
                zipFile.setPassword(password.toCharArray())
            }
            setTotalSize(totalSize)
            filteredFiles.forEach { fileHeader ->
                if (isCancelled) {
                    FileLogger.debugWithTag(TAG, "Failed to decompress: cancelled when decompress")
                    return false
                }
                // zip4j writes each header under the destination path itself. An exception here
                // ends the loop, and files already extracted remain.
                zipFile.extractFile(fileHeader, destParentFile.path)
                updateProgress(1)
            }
            return true
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "Failed to decompress: ${e.message}")
        }
        return false
    }

    // charset to try for the given attempt, depending on the platform version
    fun getZipEncoding(needChar: Int) = if (needChar == 1) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            "gbk"
        } else {
            "UTF_8"
        }
    } else {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            "gbk"
        } else {
            "UTF_8"
        }
    }

    /**
     * Entry names are read as UTF-8. Returns null when zip4j rejects the file as invalid or any
     * exception occurs. The password is applied only if it is non-empty and the archive is
     * encrypted.
     */
    fun openZipFile(targetPath: String, password: String? = null): ZipFile? {
        return try {
            val zipFile = ZipFile(targetPath)
            zipFile.charset = Charset.forName("UTF8")
            if (!zipFile.isValidZipFile) {
                return null
            }
            if (!password.isNullOrEmpty() && zipFile.isEncrypted) {
                zipFile.setPassword(password.toCharArray())
            }
            zipFile
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Failed to get4JZipFile: ${e.message})")
            null
        }
    }

    /**
     * Returns true if a stream on the header can be opened and read once without throwing,
     * whatever the read length. Any exception counts as a failed check. Only the first 16 KiB is
     * read, to keep the check short.
     */
    fun verifyHeaderPassword(zipFile: ZipFile, header: FileHeader?): Boolean {
        var inputStream: ZipInputStream? = null
        try {
            inputStream = zipFile.getInputStream(header)
            val readLen = inputStream.read(ByteArray(16384))
            // 读取成功时，密码正确
            if (readLen == -1) {
                FileLogger.verboseWithTag(TAG, "verifyZipFileHeaderPsd check finish")
            }
            return true
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "verifyZipFileHeaderPsd failed: ${e.message}")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Example: base /data/out
     * and target /data/out/../etc/x become /data/out and /data/etc/x, so the result is false. The
     * trailing separator keeps /data/outside from matching /data/out. A null base is resolved from
     * the current directory.
     */
    private fun isInsideDir(baseDir: String?, target: File): Boolean {
        val basePath = File(baseDir ?: "").canonicalFile.path
        val targetPath = target.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    /**
     * Reports support only when the non-directory entries hold at least one uncompressed byte in
     * total, so archives with only directories or empty files are rejected. There is no exception
     * handling here, so a failure reading headers reaches the caller.
     */
    override fun isSupported(sourceFile: BaseFileBean): Boolean {
        val zipFile = ZipFile(File(sourceFile.path))
        val fileHeaders = zipFile.fileHeaders
        var totalSize = 0L
        for (i in fileHeaders.size - 1 downTo 0) {
            val fileHeader = fileHeaders[i] ?: continue
            if (fileHeader.isDirectory) {
                continue
            } else {
                totalSize += fileHeader.uncompressedSize
            }
        }
        return totalSize != 0L
    }
}
