/*
 * Supports moving files within local storage. checkTargetAllowed decides whether a set of sources
 * may go to a target, and calculateSize totals a source tree. prepareDestFile creates an empty
 * destination file, and moveFile moves a file or directory by renaming it. Directory moves into an
 * existing destination recurse per child and end in renameFile for the leaves, which hands sources
 * that no longer exist to the caller's checkParentSuccess callback. The only shared state is
 * internalPath, resolved once on first use of the object and read by calculateSize.
 */
package com.oplus.fileservice.operate.internal.cut

import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersion
import com.velvatra.common.utils.Logger2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object FileCutHelper {
    /**
     * calculateSize compares absolute paths against this as a plain string prefix.
     */
    private val internalPath = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())

    fun checkTargetAllowed(source: List<BaseFileBean>, target: String): Boolean {
        val volumePaths = VolumeEnvironment.getMountedVolumePaths() ?: return true
        val paths: Array<String> = if (AndroidVersion.isAtLeastApi30()) {
            arrayOf("Android/data", "Android/obb")
        } else {
            arrayOf("Android/obb")
        }
        // Each volume's special subfolders are inserted at the front and its bare root is appended
        // at the end, so the first-match search prefers the longer prefix. For one volume
        // /storage/v on API 30+, the list is /storage/v/Android/obb, /storage/v/Android/data,
        // /storage/v.
        val rootsWithPrefixes = ArrayList<String>()
        volumePaths.forEach {
            var root = it
            val separator = File.separator
            val rootWithSeparator: String
            // A trailing separator is stripped for the bare root entry but kept when joining
            // subfolder names, so both spellings of a volume path give the same entries.
            if (root.endsWith(separator)) {
                rootWithSeparator = root
                root = root.substring(0, root.length - 1)
            } else {
                rootWithSeparator = root + separator
            }
            rootsWithPrefixes.add(root)
            paths.forEach {
                rootsWithPrefixes.add(0, rootWithSeparator + it)
            }
        }
        val targetRoot = findMatchingPrefix(rootsWithPrefixes, target)
        // A target outside every known entry is not restricted. Otherwise every source must
        // resolve to the same entry, so moving /storage/v/DCIM/a into /storage/v/Android/data is
        // refused. An empty source list passes, and a source with a null or empty path fails.
        if (targetRoot.isNullOrEmpty()) return true
        return source.all { findMatchingPrefix(rootsWithPrefixes, it.path) == targetRoot }
    }

    private fun findMatchingPrefix(list: List<String>, path: String?): String? {
        if (path.isNullOrEmpty()) return null
        // Matching ignores case and returns the first hit in list order.
        return list.find { path.startsWith(it, ignoreCase = true) }
    }

    /**
     * Tries name_i.ext upward from i, recursing with the original file. If a.txt and a_1.txt both
     * exist, the result is a_2.txt. A blank extension gives no trailing dot, and a file that does
     * not exist is returned unchanged.
     */
    fun getUniqueFile(file: File, i: Int = 1): File {
        return if (file.exists()) {
            val parent = file.parent
            val name = file.nameWithoutExtension
            val extension = file.extension.let {
                if (it.isNullOrBlank()) return@let null
                it
            }
            val extensionStr = extension?.let { "." + it } ?: ""
            val newFile = File(parent, "${name}_${i}${extensionStr}")
            if (newFile.exists()) {
                getUniqueFile(file, i + 1)
            } else {
                newFile
            }
        } else {
            file
        }
    }

    /**
     * Returns the summed length() of every entry, directories included, and whether any
     * non-directory entry has category 4 and lies under internalPath. Once that flag is true, the
     * category check is skipped for the rest of the walk. A directory whose listing is null adds
     * only its own length.
     */
    fun calculateSize(file: File): Pair<Long, Boolean> {
        var inInternal = false
        var size = 0L
        fun sizeRecursion(file: File) {
            size += file.length()
            if (file.isDirectory) {
                JavaFileHelper.listFileObjects(file)?.forEach { sizeRecursion(it) }
            } else if (!inInternal) {
                inInternal = FileTypeHelper.fileCategory(file.name) == 4 &&
                        file.absolutePath.startsWith(internalPath)
            }
        }
        sizeRecursion(file)
        return size to inInternal
    }

    fun prepareDestFile(destFile: File): Boolean {
        val parentFile = File(destFile.parent ?: "")
        // Nothing is created when the parent directory is missing.
        if (!parentFile.exists()) return false
        return if (destFile.exists()) {
            Logger2.debugWithTag("FileCutHelper", "internalCutFile: destFile exists: ${destFile.absolutePath}")
            // When destFile is taken, the empty file is created at getUniqueFile's free name
            // instead. The return value reports only whether creation worked.
            touchFile(getUniqueFile(destFile))
        } else {
            touchFile(destFile)
        }
    }

    private fun touchFile(file: File): Boolean {
        return try {
            // Opening the stream creates the file and use closes it at once, so success means an
            // empty file exists at this path.
            FileOutputStream(file).use { true }
        } catch (e: IOException) {
            Logger2.debugWithTag(
                "FileCutHelper",
                "internalCutFile: failed dest_exist=${file.exists()}]: ${file.absolutePath}"
            )
            false
        }
    }

    /**
     * Directories merge into an existing destination child by child. The first failing child stops
     * the move with false, and children already moved stay moved. The result of deleting the
     * source directory is ignored, unless its listing was null.
     */
    fun moveFile(sourceFile: File, destFile: File, checkParentSuccess: (String) -> Boolean): Boolean {
        return if (sourceFile.isDirectory) {
            if (destFile.exists()) {
                // dest exists, move the children into it one by one
                // A null listing (also an empty DFM directory) moved nothing: the delete tells.
                JavaFileHelper.listFileObjects(sourceFile)?.forEach {
                    val destChild = File(destFile, it.name)
                    if (!moveFile(it, destChild, checkParentSuccess)) return false
                } ?: return sourceFile.delete()
                sourceFile.delete() // remove the emptied source directory
                // A readable but empty source directory also ends here: nothing is moved, the
                // directory is deleted and true is returned.
                true
            } else {
                // dest is not exist, just rename source to dest
                renameFile(checkParentSuccess, sourceFile, destFile)
            }
        } else {
            // source is file, dest exists, delete dest
            if (destFile.exists()) {
                // The result of this delete is not checked, so renameTo alone decides the outcome.
                Logger2.debugWithTag("FileCutHelper", "internalCutFile: delete dest: ${destFile.absolutePath}")
                destFile.delete()
            }
            renameFile(checkParentSuccess, sourceFile, destFile)
        }
    }

    private fun renameFile(checkParentSuccess: (String) -> Boolean, file: File, destFile: File): Boolean {
        return try {
            if (!file.exists()) {
                // A missing source is not judged here. The answer comes from checkParentSuccess
                // with its absolute path, and this return leaves the whole function.
                return checkParentSuccess(file.absolutePath)
            }
            val result = file.renameTo(destFile)
            if (!result) {
                Logger2.debugWithTag("FileCutHelper", "internalCutFile: failed[source_exist=${file.exists()}, dest_exist=${destFile.exists()}]: ${file.absolutePath}")
            }
            result
        } catch (e: Exception) {
            Logger2.errorWithTag("FileCutHelper", "internalCutFile: failed to rename file: ${destFile.name}, ${e.message}")
            false
        }
    }
}
