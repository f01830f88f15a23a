/*
 * Resolves paths for remote-device browsing, where the view is a single root level. It reports no
 * internal, external, DFM or storage roots and does not allow going up. The remote root
 * "/remote_mac" and the device name both come from the FileOperations settings obtained through
 * Injector. A parent is found by cutting the path at its last separator, unless the path is
 * already a root.
 */
package com.oplus.filemanager.category.remotedevice.path

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import app.browse.path.FilePathHelper
import app.filemanager.service.FileOperations
import java.io.File

class RemotePathHelper(private val currentPath: String) :
    FilePathHelper(currentPath) {

    override fun getDeviceName(): String? {
        return Injector.injectFactory<FileOperations>()?.settings?.deviceName
    }

    override fun getExternalRootPath(): String? {
        return null
    }

    override fun getInternalRootPath(): String? {
        return null
    }

    override fun isExternalRootPath(path: String): Boolean {
        return false
    }

    override fun isInternalRootPath(path: String): Boolean {
        return false
    }

    override fun getRemoteRootPath(): String? {
        // Returns null when no FileOperations settings can be injected.
        return "/remote_mac".takeIf { Injector.injectFactory<FileOperations>()?.settings != null }
    }

    override fun isRootOnly(): Boolean {
        return true
    }

    override fun canGoUp(): Boolean {
        return false
    }

    override fun getDfmPath(): String? {
        return null
    }

    /**
     * For example, "/remote_mac/a/b" gives "/remote_mac/a". A path with no separator is returned
     * unchanged.
     */
    override fun getParentPath(path: String): String {
        if (isRootPath(path)) {
            // 一级目录的返回会直接返回
            FileLogger.d(TAG, "getParentPath path $path, is RootPath return")
            return path
        }
        val result = path.lastIndexOf(File.separator).let {
            if (it != -1) path.substring(0, it) else path
        }
        FileLogger.d(TAG, "getParentPath path $path, currentPath $currentPath, result $result")
        return result
    }

    override fun getStorageRootPaths(): MutableList<String>? {
        return null
    }

    companion object {
        private const val TAG = "RemotePathHelper"
    }

}
