/*
 * Builds and compares external-storage paths. The app-data and obb directories under the external
 * SD root are built once, lazily. A case-insensitive prefix test decides whether a path lies in
 * one of them on API 30 and later. UI paths are mapped to SDK paths by stripping the remote-mac
 * prefix and collapsing the recent-use directory to its constant.
 */
package com.velvatra.common.utils

import android.content.Context
import android.util.Log
import app.animation.VolumeEnvironment
import app.filemanager.service.FileOperations
import com.velvatra.common.MyApplication
import java.io.File

object PathUtils {

    private const val TAG = "PathUtils"
    private const val REMOTE_MAC_ROOT_PATH = "/remote_mac"
    private const val REMOTE_MAC_PATH_LENGTH = 11
    private const val RECENT_DIR = "RECENT_USE_DIR"

    /**
     * Computed on first use and then cached, so the root is not looked up again.
     */
    private val androidDataDir: Lazy<String> = lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.context) + File.separator + "android" + File.separator + "data"
    }

    private val obbDir: Lazy<String> = lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.context) + File.separator + "android" + File.separator + "obb"
    }

    @JvmStatic
    fun getAndroidDataPath(): String {
        return androidDataDir.value
    }

    @JvmStatic
    fun getAndroidObbPath(): String {
        return obbDir.value
    }

    @JvmStatic
    fun stripRootPrefix(context: Context, absolutePath: String): String {
        val sdcardPath = VolumeEnvironment.resolveExternalSdDir(context) + File.separator
        // replace removes every occurrence of the root plus separator, not only a leading one.
        return absolutePath.replace(sdcardPath, "")
    }

    @JvmStatic
    fun isSameOrChildPath(parentPath: String, childPath: String): Boolean {
        // 标准化父目录路径（确保以分隔符结尾）
        val safeParent = if (parentPath.endsWith(File.separator)) {
            parentPath
        } else {
            // Appending the separator stops a sibling that shares the prefix from matching. For
            // example, parent /sd/A and child /sd/AB are tested against /sd/A/, which gives false.
            parentPath + File.separator
        }

        // 比较规则：
        // A/B == A/B
        // A/B/C 是 A/B 的子目录
        // A/B/C 不是 A/D 的子目录
        // A/B 不是 A/B/C 的子目录
        return parentPath.equals(childPath, ignoreCase = true) ||
                childPath.startsWith(safeParent, ignoreCase = true)
    }

    @JvmStatic
    fun isDocumentUIPath(path: String): Boolean {
        FileLogger.debugWithTag(TAG, "isDocumentUIPath path:$path")
        if (!AndroidVersionChecks.isAtLeastApi30()) {
            FileLogger.warnWithTag(TAG, "isDocumentUIPath os version < R,path: $path")
            return false
        }

        val isAndroidDataDir = isSameOrChildPath(getAndroidDataPath(), path)
        return isAndroidDataDir || isSameOrChildPath(getAndroidObbPath(), path)
    }

    @JvmStatic
    fun getCurrentRemoteMacRootPath(): String? {
        // Returns null when no FileOperations implementation is injected.
        val fileOperations: FileOperations = Injector.injectFactory<FileOperations>() ?: return null
        val normalLinkedRootPathResult = fileOperations.getCurrentLinkedUserPath(null, true)
        Log.d(TAG, "getCurrentRootPath $normalLinkedRootPathResult")
        return normalLinkedRootPathResult.rootPath
    }

    @JvmStatic
    fun convertUiPathToSdkPath(inputPath: String): String {
        val normalizedPath = if (isRemoteMacPath(inputPath)) {
            // The prefix is 11 characters long, so "/remote_mac/Docs" becomes "/Docs".
            inputPath.substring(REMOTE_MAC_PATH_LENGTH)
        } else {
            inputPath
        }

        // leading empty segments are skipped
        val segments = normalizedPath.split(File.separator.toRegex())
            .dropWhile { segment -> segment.isEmpty() }

        val resultSegment = segments.firstOrNull()
        // For example, "/remote_mac/recent_use_dir/x" gives segments [recent_use_dir, x] and
        // returns RECENT_USE_DIR. Any other first segment returns the path unchanged once the
        // prefix is removed.
        val result = if (resultSegment.equals(RECENT_DIR, ignoreCase = true)) RECENT_DIR else normalizedPath

        FileLogger.debugWithTag(TAG, "convertUIPathToSdkPath inputPath $inputPath, result: $result")
        return result
    }

    @JvmStatic
    fun isRemoteMacPath(path: String): Boolean = path.startsWith(REMOTE_MAC_ROOT_PATH)
}
