/*
 * Path helper for one fixed folder. It reports no internal, external, volume or distributed roots,
 * so unless the starting path is a special path, the root falls back to that path itself. Going up
 * is switched off.
 */
package app.browse.path

import java.io.File

class StaticPathHelper(currentPath: String) : FilePathHelper(currentPath) {
    companion object {}

    private val fixedRoot: String = currentPath
    override fun getInternalRootPath(): String? {
        return null
    }

    override fun getExternalRootPath(): String? {
        return null
    }

    override fun getStorageRootPaths(): List<String>? {
        return null
    }

    override fun getParentPath(path: String): String {
        if (isRootPath(path)) {
            return path
        }
        // Cuts at the last separator, so /a/b gives /a and /a gives an empty string. The root, or
        // a path without a separator, comes back unchanged.
        val indexOf = path.lastIndexOf(File.separator)
        if (indexOf != -1) {
            return path.substring(0, indexOf)
        }
        return path
    }

    override fun canGoUp(): Boolean {
        return false
    }

    override fun isExternalRootPath(path: String): Boolean {
        return false
    }

    override fun isInternalRootPath(path: String): Boolean {
        return false
    }

    override fun getDeviceName(): String? {
        return null
    }

    override fun getDfmPath(): String? {
        return null
    }
}
