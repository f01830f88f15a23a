/*
 * Turns the extras FileBrowserActivity receives into a start directory, an optional file path and
 * a toolbar title. Both path resolvers read the same CurrentDir extra and check it against the
 * file system. They pass results through normalizeStoragePath, so relative emulated-storage paths
 * gain a leading separator. Every rejected or missing path in resolveStartDirectory falls back to
 * the external SD directory from VolumeEnvironment, so that method never returns null.
 */
package com.oplus.filebrowser

import android.content.Intent
import app.animation.VolumeEnvironment
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.ResourceUtils
import java.io.File

/** FileBrowserActivity 的路径解析辅助类。 */
class FileBrowserPathHelper(private val activity: FileBrowserActivity) {

    fun toFile(path: String): File {
        return File(path)
    }

    /**
     * Only a path that starts with storage/emulated/ and has no leading separator is changed:
     * storage/emulated/0/DCIM becomes /storage/emulated/0/DCIM, while /storage/emulated/0/DCIM or
     * any other path comes back as is.
     */
    fun normalizeStoragePath(filePath: String): String {
        return if (filePath.startsWith("storage${File.separator}emulated${File.separator}")) {
            File.separator + filePath
        } else {
            filePath
        }
    }

    /**
     * Yields a path only when the extra names an existing regular file. An existing directory or a
     * missing path gives null without logging, and only a null or empty extra logs a warning.
     */
    fun resolveFilePathFromIntent(intent: Intent): String? {
        val currentPath = IntentExtrasUtil.getStringExtra(intent, KEY_CURRENT_DIR)
        FileLogger.debugWithTag(TAG, "currentPath = $currentPath")
        return if (!currentPath.isNullOrEmpty()) {
            val currentFile = toFile(currentPath)
            if (currentFile.exists() && currentFile.isFile) {
                normalizeStoragePath(currentPath).also {
                    FileLogger.debugWithTag(TAG, "currentPath is file, path = $it")
                }
            } else null
        } else {
            FileLogger.warnWithTag(TAG, "null path")
            null
        }
    }

    /**
     * The checks run in order and the first match wins: an empty extra, any "../" in the text, a
     * hidden path while hidden files are off, and then the file system.
     */
    fun resolveStartDirectory(intent: Intent): String {
        val currentPath = IntentExtrasUtil.getStringExtra(intent, KEY_CURRENT_DIR)
        FileLogger.debugWithTag(TAG, "currentPath = $currentPath")
        return when {
            currentPath.isNullOrEmpty() -> {
                FileLogger.infoWithTag(TAG, "null path, use root path")
                VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
            }
            currentPath.contains("../") -> {
                FileLogger.infoWithTag(TAG, "Illegal characters, use root path")
                VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
            }
            FileVisibility.showHiddenFiles == false && FileVisibility.isHiddenPath(currentPath) -> {
                FileLogger.infoWithTag(TAG, "not allow show hide dir, use root path")
                VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
            }
            else -> {
                val currentFile = toFile(currentPath)
                if (currentFile.exists()) {
                    when {
                        currentFile.isDirectory -> {
                            FileLogger.debugWithTag(TAG, "currentPath is isDirectory, just return self")
                            normalizeStoragePath(currentFile.absolutePath)
                        }
                        else -> {
                            // For an existing file the browser opens its containing folder. A file
                            // whose parent is null, such as a bare name with no separator, falls
                            // back to the root directory.
                            val parentPath = currentFile.parent?.let(::normalizeStoragePath)
                            FileLogger.debugWithTag(TAG, "currentPath is file, parent = $parentPath")
                            parentPath ?: VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
                        }
                    }
                } else {
                    FileLogger.errorWithTag(TAG, "file not exists, back root path")
                    VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
                }
            }
        }
    }

    fun getTitleFromIntent(intent: Intent): String {
        // A value of -1 marks an absent resource id, and only a positive id is used. So 0 or -1
        // fall through to the plain TITLE string, and a null or empty result there gives the
        // all-files string.
        val titleResId = IntentExtrasUtil.getIntExtra(intent, KEY_TITLE_RES_ID, -1)
        val title = if (titleResId > 0) {
            ResourceUtils.getString(activity, titleResId)
        } else {
            IntentExtrasUtil.getStringExtra(intent, KEY_TITLE)
        }
        return if (title.isNullOrEmpty()) {
            activity.resources.getString(FileManagerStringIds.string_all_files)
        } else {
            title
        }
    }

    companion object {
        private const val TAG = "FileBrowserActivityCompanion"
        /**
         * Extra names read from the incoming intent by the methods above.
         */
        private const val KEY_CURRENT_DIR = "CurrentDir"
        private const val KEY_TITLE_RES_ID = "TITLE_RES_ID"
        private const val KEY_TITLE = "TITLE"
    }
}
