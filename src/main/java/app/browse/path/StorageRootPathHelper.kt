/*
 * Path helper for device storage. Internal, external and volume root paths come from
 * VolumeEnvironment and are cached in fields after the first non-null lookup. The distributed
 * mount path and device name are read from DFMManager again on every call. Parents are resolved
 * through java.io.File, and the root checks compare against the cached fields.
 */
package app.browse.path

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.dfm.DFMManager
import java.io.File

class StorageRootPathHelper(
    currentPath: String,
    rootOnly: Boolean = false,
    shortcutPath: String? = null,
) : FilePathHelper(currentPath, rootOnly, shortcutPath) {

    private var internalRoot: String? = null
    private var externalRoot: String? = null
    private var storageRoots: List<String>? = null
    private var dfmPath: String? = null
    private var dfmDeviceName: String? = null

    fun matchesStorageRoot(path: String): Boolean {
        // Only the first storage root is compared
        val iterator = storageRoots!!.iterator()
        if (iterator.hasNext()) {
            return iterator.next().equals(path, true)
        }
        return false
    }

    override fun getDeviceName(): String? {
        dfmDeviceName = DFMManager.remoteDeviceName
        FileLogger.debugWithTag("FileBrowPathHelper", "getDfmDeviceName $dfmDeviceName")
        return dfmDeviceName
    }

    override fun getDfmPath(): String? {
        dfmPath = DFMManager.mountPath
        FileLogger.debugWithTag("FileBrowPathHelper", "getDfmPath $dfmPath")
        return dfmPath
    }

    override fun getInternalRootPath(): String? {
        if (internalRoot == null) {
            internalRoot = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
        }
        return internalRoot
    }

    override fun getExternalRootPath(): String? {
        if (externalRoot == null) {
            externalRoot = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
        }
        return externalRoot
    }

    override fun getStorageRootPaths(): List<String>? {
        if (storageRoots == null) {
            storageRoots = VolumeEnvironment.getStorageVolumePaths(MyApplication.getAppContext())
        }
        return storageRoots
    }

    override fun getParentPath(path: String): String {
        // Gives an empty string when the path has no parent, as for /, which ends the parent walk
        // in pushTo.
        return File(path).parentFile?.absolutePath.orEmpty()
    }

    override fun isInternalRootPath(path: String): Boolean {
        // Compares with the cached field, so it stays false until getInternalRootPath has stored a
        // value.
        return path == internalRoot
    }

    override fun isExternalRootPath(path: String): Boolean {
        return path == externalRoot
    }
}
