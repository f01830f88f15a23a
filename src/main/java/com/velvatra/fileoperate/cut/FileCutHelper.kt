package com.velvatra.fileoperate.cut

import android.content.Context
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.dfm.DFMManager
import app.animation.VolumeEnvironment
import java.io.File

internal object FileCutHelper {
    /**
     * Resolved once, when FileCutHelper is first used.
     */
    val mInternalPath = VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)

    /**
     * Computes the total size and whether a file of type 4 lies under [mInternalPath].
     */
    fun getFileSizeInfo(file: File): Pair<Long, Boolean> {
        var totalSize = 0L
        var isInternal = false

        // The total includes each directory's own length() plus its children. If listing returns
        // null, only the directory's own length counts.
        fun collectSizeAndInternal(f: File) {
            totalSize += f.length()
            if (f.isDirectory) {
                JavaFileHelper.listFileObjects(f)?.forEach { child -> collectSizeAndInternal(child) }
            } else {
                // Only non-directory files of type 4 are checked. Once isInternal is true, no
                // further file is checked.
                if (!isInternal && FileTypeHelper.getFileType(f.name) == 4) {
                    // This is a substring match anywhere in the path, not a prefix match.
                    isInternal = f.absolutePath.contains(mInternalPath)
                }
            }
        }
        collectSizeAndInternal(file)
        return totalSize to isInternal
    }

    /**
     * Returns true unless all sources share a single storage type that equals the target's.
     */
    fun checkMoveBetweenDevices(source: List<BaseFileBean>, target: String): Boolean {
        val destinationType = StorageUtils.getStorageTypeForContext(MyApplication.application, target)
        val sourceTypeList = getPathTypeList(source)
        val sourceIsSingleType = sourceTypeList.size == 1
        // Examples: sources [1] with target 1 gives false, and sources [1, 2] gives true. An empty
        // list, including one where every type is outside 1 to 4, is not a single type, so it
        // gives true.
        val result = !sourceIsSingleType || sourceTypeList[0] != destinationType
        FileLogger.debugWithTag(
            "FileCutHelper",
            "checkMoveBetweenDevices target:$target, source:$source destinationType:$destinationType" +
                ",sourceTypeList:$sourceTypeList, sourceIsSingleType:$sourceIsSingleType, result:$result"
        )
        return result
    }

    fun containsDfmFile(source: List<BaseFileBean>): Boolean {
        // True if any source is a dfm path. An empty list gives false.
        return source.filter { StorageUtils.isDfmPath(it.path) }.isNotEmpty()
    }

    /**
     * Recursively move [sourceFile] to [destFile]. Returns true on success.
     */
    fun cutFile(
        sourceFile: File,
        destFile: File,
        checkParentSuccess: (String) -> Boolean
    ): Boolean {
        // A directory whose destination exists is merged child by child and stops at the first
        // failure. Children moved before that stay at the destination.
        if (sourceFile.isDirectory) {
            if (destFile.exists()) {
                JavaFileHelper.listFileObjects(sourceFile)?.forEach { child ->
                    val childDest = File(destFile, child.name)
                    if (!cutFile(child, childDest, checkParentSuccess)) {
                        return false
                    }
                } ?: return sourceFile.delete()
                // The result of delete() is not checked; true is returned either way.
                sourceFile.delete()
                return true
            } else {
                // A directory with no destination is moved with one rename.
                return renameFile(checkParentSuccess, sourceFile, destFile)
            }
        } else {
            // delete the existing dest file before renaming
            if (destFile.exists()) {
                FileLogger.debugWithTag(
                    "FileCutHelper",
                    "internalCutFile: delete dest: ${destFile.absolutePath}"
                )
                // An existing destination file is replaced. It is deleted first because
                // File.renameTo over an existing file depends on the platform.
                destFile.delete()
            }

            return renameFile(checkParentSuccess, sourceFile, destFile)
        }
    }

    /**
     * Returns the distinct storage types (1 to 4) of the input paths; other types are ignored.
     */
    fun getPathTypeList(input: List<BaseFileBean>): List<Int> {
        // mutableSetOf drops duplicate types and keeps first-seen order.
        val result = mutableSetOf<Int>()
        input.forEach {
            when (val type = StorageUtils.getStorageTypeForContext(MyApplication.application, it.path)) {
                1, 2, 3, 4 -> result.add(type)
                else -> FileLogger.warnWithTag("FileCutHelper", "getPathTypeList input path ${it.path} not qualify, ignore")
            }
        }
        val output = result.toList()
        FileLogger.debugWithTag("FileCutHelper", "getPathTypeList resultSize:${output.size}, result:$output, input:$input")
        return output
    }

    fun getSourceStorageName(context: Context, confirmBean: FileCutObserver.CutConfirmBean): String {
        val sourceStorage = when (StorageUtils.getStorageTypeForContext(MyApplication.application, confirmBean.destPath)) {
            2 -> context.getString(R.string.storage_external)
            3 -> context.getString(R.string.storage_otg)
            // Falls back to the literal "/mnt/dfs/" when no remote device name is set.
            4 -> DFMManager.remoteDeviceName ?: "/mnt/dfs/"
            else -> context.getString(R.string.string_all_files)
        }
        return sourceStorage
    }

    fun getDestShowPath(context: Context, confirmBean: FileCutObserver.CutConfirmBean): String {
        val showPath = FileManagerUtils.getVirtualPath(context, confirmBean.destPath)
        FileLogger.debugWithTag("FileCutHelper", "getDestShowPath input ${confirmBean.destPath}, output $showPath")
        return showPath
    }

    /**
     * Checks whether the target and all sources lie on the same volume.
     * Returns false when a source or the target is a dfm path.
     */
    fun isDirectoriesSameDisk(source: List<BaseFileBean>, target: String): Boolean {
        // if either source or target paths are dfm paths, return false
        if (containsDfmFile(source) || StorageUtils.isDfmPath(target)) return false
        VolumeEnvironment.getMountedVolumePaths()?.let { volumeList ->
            FileLogger.debugWithTag("FileCutHelper", "isDirectoriesSameDisk volumeList $volumeList")
            // On Android R both Android/data and Android/obb are checked; otherwise only
            // Android/obb.
            val shouldCheckObb = AndroidVersionChecks.isAtLeastApi30()
            var volumesPath: List<String>
            /*
                if should check data, there are 2 folders to be checked: obb, data
                else only obb is checked
             */
            val pathExtends = when (shouldCheckObb) {
                true -> listOf("Android/data", "Android/obb")
                else -> listOf("Android/obb")
            }
            // Each subfolder entry is inserted at index 0 and roots are appended, so subfolders
            // are matched first. For volume "/storage/a/" on Android R the list becomes
            // ["/storage/a/Android/obb", "/storage/a/Android/data", "/storage/a"].
            volumesPath =
                mutableListOf<String>().apply {
                    volumeList.forEach { originPath ->
                        val obbPathPart = if (originPath.endsWith(File.separator)) {
                            addThenGetVolumePathPart(originPath.substring(0, originPath.length - 1))
                        } else {
                            addThenGetVolumePathPart(originPath)
                        }
                        // add /sdcard/Android/obb
                        pathExtends.forEach { extend ->
                            add(0, obbPathPart + extend)
                        }
                    }
                }

            val sourcePath = volumesPath.findMatchingPath(target)
            // A target under no mounted volume, or a null volume list, falls through to true.
            if (sourcePath?.isNotEmpty() == true) {
                // Every source must match the same entry as the target. A source under Android/obb
                // with a target elsewhere on that root gives false. An empty source list gives
                // true.
                return source.all { volumesPath.findMatchingPath(it.path) == sourcePath }
            }
        }
        return true
    }
    /**
     * For the given [path], finds the first entry of the list that it starts with, ignoring case.
     * Subdirectory entries (`Android/data`, `Android/obb`) come before the volume roots,
     * so they are matched first. Returns null for a null or empty [path].
     */
    fun List<String>.findMatchingPath(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return this.find { item ->
            path.startsWith(item, ignoreCase = true)
        }
    }

    /**
     * Adds the volume [path] without trailing separator and returns it with a trailing separator.
     */
    private fun MutableList<String>.addThenGetVolumePathPart(path: String): String {
        add(path)
        return "$path${File.separator}"
    }

    fun renameFile(
        checkParentSuccess: (String) -> Boolean,
        sourceFile: File,
        destFile: File
    ): Boolean {
        var success = false
        try {
            if (sourceFile.exists()) {
                success = sourceFile.renameTo(destFile)
                if (!success) {
                    FileLogger.debugWithTag(
                        "FileCutHelper",
                        "internalCutFile: failed[source_exist=${sourceFile.exists()}, dest_exist=${destFile.exists()}]: ${sourceFile.absolutePath}"
                    )
                }
            } else {
                // A missing source is not treated as an error here. The result comes from
                // checkParentSuccess with the source's absolute path.
                return checkParentSuccess(sourceFile.absolutePath)
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(
                "FileCutHelper",
                "internalCutFile: failed to rename file: ${destFile.name}, ${e.message}"
            )
        }
        // Also false when renameTo throws; the exception is only logged.
        return success
    }
}
