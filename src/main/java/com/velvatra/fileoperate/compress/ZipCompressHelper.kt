/*
 * Writes the selected files into a single zip with Apache Commons Compress. doCompress opens the
 * destination and hands the source list to addEntriesToArchive. That method and addEntry recurse
 * into directories, and copyFileContent streams each file's bytes. A single list of entry names
 * already written is shared down the recursion so getEntryName can rename clashing files. Any
 * cancel, exception or failed child returns false up the chain.
 */
package com.velvatra.fileoperate.compress

import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream

class ZipCompressHelper : CompressHelper() {
    override fun doCompress(sourceFiles: List<BaseFileBean>, destFile: BaseFileBean):Boolean {
        FileLogger.debugWithTag(TAG, "start zip compress: targetPath=" + destFile.path)
        var zipOutputStream: ZipArchiveOutputStream? = null
        var destOutputStream: FileOutputStream? = null
        try {
            destOutputStream = FileOutputStream(destFile.path)
            // The zip stream wraps the file stream; both are closed in finally in case an
            // exception skipped the close below.
            zipOutputStream = ZipArchiveOutputStream(destOutputStream)
            val sourcefileList = ArrayList<File>(sourceFiles.size)
            for (sourceFile in sourceFiles) {
                val src = File(sourceFile.path)
                sourcefileList.add(src)
            }
            // The list starts empty for each run and collects every entry name added, across all
            // recursion levels.
            val result = addEntriesToArchive(zipOutputStream, sourcefileList, ArrayList<String>(),destFile)
            // Closing here, before returning, finishes the archive; only an exception thrown by
            // this close reaches the catch and turns the result into false.
            zipOutputStream.close()
            return result
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "internalDoCompress exception: " + e.message)
        } finally {
            try {
                zipOutputStream?.close()
            } catch (ignored: Exception) {
            }

            try {
                destOutputStream?.close()
            } catch (ignored: Exception) {
            }
        }
        FileLogger.debugWithTag(TAG, "end zip compress")
        return false
    }

    private fun addEntriesToArchive(
        zipOutputStream: ZipArchiveOutputStream,
        sourceFiles: List<File?>,
        lis: MutableList<String>,
        destFile: BaseFileBean
    ):Boolean {
        try {
            for (sourceFile in sourceFiles) {
                if (isCancelled()) {
                    FileLogger.debugWithTag(TAG, "addEntryToArchiveOutputStream: Compress has been interrupted")
                    return false
                }
                // Skips the archive being written, which can sit inside a source folder.
                if (sourceFile!!.absolutePath == destFile.path) {
                    FileLogger.warnWithTag(TAG, "addEntryToArchiveOutputStream: file is the compressing file[" + sourceFile.name + "]")
                    continue
                }
                if (!sourceFile.exists()) {
                    FileLogger.debugWithTag(TAG, "addEntryToArchiveOutputStream: file not exist[" + sourceFile.absolutePath + "]")
                    continue
                }

                // Directory names end in "/", which makes ZipArchiveEntry treat the entry as a
                // directory; that is why size is set only for files.
                val relName = getEntryName(sourceFile, lis)
                if (relName.isNullOrEmpty()) {
                    FileLogger.debugWithTag(TAG, "addEntryToArchiveOutputStream: path is empty[" + sourceFile.absolutePath + "]")
                    continue
                }
                val entry = ZipArchiveEntry(relName)
                if (!entry.isDirectory) {
                    entry.size = sourceFile.length()
                }
                zipOutputStream.putArchiveEntry(entry)
                // Recorded right after the entry is opened, so siblings and deeper files are
                // checked against it.
                lis.add(relName)
                if (!addEntry(entry, sourceFile, zipOutputStream,lis,destFile)) {
                    return false
                }
            }
        }catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "Filed to compress: ${e.message}")
            return false
        }
        return true
    }

    /**
     * Each chunk read is written to the open entry and added to progress.
     */
    private fun copyFileContent(file: File, zipOutputStream: ZipArchiveOutputStream) {
        val buffer = ByteArray( getDefaultBufferSize())
        val fis = FileInputStream(file)
        try {
            var read: Int
            // Cancel is checked after each read. The partial entry is still closed, and the caller
            // then returns false.
            while ((fis.read(buffer).also { read = it }) != -1 && !isCancelled()) {
                zipOutputStream.write(buffer, 0, read)
                updateProgress(read.toLong())
            }
            zipOutputStream.flush()
            zipOutputStream.closeArchiveEntry()
        } finally {
            try {
                fis.close()
            } catch (e: Exception) {
                FileLogger.errorWithTagAndThrowable(
                    TAG, "compressCopy fis close error", e)
            }
        }
    }

    /**
     * A file's content is copied into its entry. A directory's entry is closed empty, then its
     * children are listed, skipping hidden ones unless hidden files are shown, and archived
     * recursively.
     */
    private fun addEntry(
        entry: ZipArchiveEntry,
        sourceFile: File,
        zipOutputStream: ZipArchiveOutputStream,
        lis: MutableList<String>,
        destFile: BaseFileBean
    ):Boolean {
        if (!entry.isDirectory && !sourceFile.isDirectory) {
            copyFileContent(sourceFile, zipOutputStream)
        } else {
            zipOutputStream.closeArchiveEntry()
            val listFile = JavaFileHelper.listJavaFiles(sourceFile,!FileVisibility.isShowHiddenFiles())
            if (listFile != null && !addEntriesToArchive(zipOutputStream, listFile.toList(), lis,destFile)) {
                return false
            }
        }
        // A cancel during copy or recursion makes this return false, which stops every enclosing
        // loop.
        return !isCancelled();
    }

    /**
     * Splits only the last path segment into base and extension, e.g. dir/report.txt gives
     * "dir/report" and ".txt", and a name ending in "." gets an empty extension. Files are passed
     * with the names already used to FileUtils2.generateNonConflictingName; directories keep the
     * name from getRelativePath.
     */
    private fun getEntryName(
        file: File, lis: MutableList<String>
    ): String? {
        val relativeName = getRelativePath(file)
        if (relativeName != null) {
            val fileName = relativeName.substringAfterLast("/")
            val ext = if (fileName.contains(".")) {
                val extWithoutDot = fileName.substringAfterLast(".")
                FileLogger.debugWithTag(TAG, "getProcessRelativeName ext $extWithoutDot")
                if (extWithoutDot.isNotEmpty()) {
                    ".$extWithoutDot"
                } else {
                    ""
                }
            } else {
                ""
            }

            // The base keeps the directory prefix, so names are compared as full entry paths.
            val nameWithoutExt = if (fileName.contains(".")) relativeName.substringBeforeLast(".") else relativeName
            val result = if (file.isDirectory) {
                relativeName
            } else {
                // Generate non-conflicting name for files (folders always use original name)
                FileUtils2.generateNonConflictingName(
                    lis,
                    nameWithoutExt,
                    ext
                )
            }
            FileLogger.debugWithTag(TAG, "getProcessRelativeName" + " file " + file + ", extWithDot " + ext + ", nameWithoutExt " + nameWithoutExt + ",relativeName " + relativeName +  ", lis " + lis + ", result " + result)
            return result
        }
        return null
    }

    companion object {
        private const val TAG = "ZipCompressHelper"
    }
}
