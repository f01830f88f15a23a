/*
 * Keeps a folder browsing history as a stack whose head is the folder on screen and whose tail is
 * a root chosen from the storage locations that subclasses report. updateRootPath runs from init
 * and is public, so it can run again; each call picks the root and resets the stack to hold only
 * it. pushPath, pushTo, popPath and popTo then move through the stack. popPath, pushPathInfo and
 * popTo also re-register a PathChecker with PredictiveBackUtils. Subclasses supply the root paths
 * and the parent lookup, so the same walk serves different kinds of roots.
 */
package app.browse.path

import app.backpress.PathChecker
import app.category.OtaConfig
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils
import java.util.LinkedList

abstract class FilePathHelper(
    currentPath: String,
    private val rootOnly: Boolean = false,
    shortcutRootPath: String? = null,
) {
    companion object {}

    /**
     * Index 0 is the current folder, because push, peek and pop all work on the head, and the last
     * entry is the root. Entries may be null; getCurrentInfo falls back to rootInfo for a null
     * head.
     */
    private val pathStack = LinkedList<PathInfo?>()
    /**
     * Compared by exact string equality in isRootPath. When no root case matches, it is set to the
     * starting path itself.
     */
    private var rootPath: String? = null
    private var rootInfo: PathInfo? = null
    private var backController: PathChecker? = null
    /**
     * True when the path given to updateRootPath is exactly the root. updateBackHandler reads it
     * only at the moment it first creates the checker.
     */
    var showRoot = true

    init {
        updateRootPath(currentPath, shortcutRootPath)
        FileLogger.debugWithTag("FilePathHelper", "initRootPath mRootPathInfo=$rootInfo")
    }

    fun updateBackHandler() {
        // The checker is built once, so it keeps the showRoot value from that moment. Registration
        // with PredictiveBackUtils still repeats on every call.
        if (this.backController == null) {
            this.backController = PathChecker(this, this.showRoot)
        }
        val backController = this.backController
        if (backController != null) {
            PredictiveBackUtils.addBackChecker(backController)
        }
    }

    fun updateRootPath(currentPath: String, shortcutRootPath: String? = null) {
        FileLogger.debugWithTag("FilePathHelper", "updateRootPath currentPath=${currentPath}  shortcutRootPath=${shortcutRootPath}")
        // Clearing first means that afterwards the stack holds only the new root entry.
        pathStack.clear()

        val externalRootPath = getExternalRootPath()
        val internalRootPath = getInternalRootPath()
        val storageVolumePaths = getStorageRootPaths()
        val dfmPath = getDfmPath()
        val remoteRootPath = getRemoteRootPath()
        var matched = false

        // The cases are tried in order and only the first that applies runs. The root checks use
        // contains, a substring match: currentPath /storage/X/DCIM with external root /storage/X
        // gives root /storage/X and showRoot false.
        when {
            rootOnly -> {
                // With rootOnly, currentPath is used only when there is no shortcut and no
                // external root.
                val rootPath = shortcutRootPath ?: externalRootPath ?: currentPath
                FileLogger.debugWithTag("FilePathHelper", "rootPath=$rootPath")
                rootInfo = PathInfo(rootPath)
                this.rootPath = rootPath
                matched = true
            }
            externalRootPath != null && currentPath.contains(externalRootPath) -> {
                rootInfo = PathInfo(externalRootPath)
                rootPath = externalRootPath
                matched = true
            }
            internalRootPath != null && currentPath.contains(internalRootPath) -> {
                rootInfo = PathInfo(internalRootPath)
                rootPath = internalRootPath
                matched = true
            }
            StorageUtils.isSpecialPath(currentPath) -> {
                rootInfo = PathInfo(OtaConfig.multiAppSdDir)
                rootPath = OtaConfig.multiAppSdDir
                matched = true
            }
            dfmPath != null && StorageUtils.isDfmPath(currentPath) -> {
                rootInfo = PathInfo(dfmPath)
                rootPath = dfmPath
                matched = true
            }
            remoteRootPath != null && currentPath.contains(remoteRootPath) -> {
                FileLogger.debugWithTag("FilePathHelper", "updateRootPath remoteMacPath $remoteRootPath")
                rootInfo = PathInfo(remoteRootPath)
                this.rootPath = remoteRootPath
                matched = true
            }
            // The loop does not stop at a hit, so when several volume paths occur in currentPath,
            // the last one in the list wins. A list with no hit leaves matched false.
            storageVolumePaths != null -> {
                for (volumePath in storageVolumePaths) {
                    if (currentPath.contains(volumePath)) {
                        rootInfo = PathInfo(volumePath)
                        rootPath = volumePath
                        matched = true
                    }
                }
            }
        }

        // In this fallback the root entry has an empty path, but rootPath becomes currentPath, so
        // showRoot ends up true.
        if (!matched) {
            rootInfo = PathInfo("")
            rootPath = currentPath

        }

        pathStack.push(rootInfo)

        showRoot = isRootPath(currentPath)
        FileLogger.debugWithTag("FilePathHelper", "updateRootPath mRootPathInfo=$rootInfo showRoot:$showRoot mRootPath=$rootPath, mPathStack $pathStack")
    }

    /**
     * The default allows going up; StaticPathHelper turns this off.
     */
    open fun canGoUp(): Boolean {
        return true
    }

    /**
     * True only with at least two entries, so popPath never removes the last remaining entry.
     */
    fun hasParent(): Boolean {
        val size = pathStack.size - 1
        return size > 0
    }

    fun getStackSize(): Int {
        return pathStack.size
    }

    fun getCurrentPath(): String? {
        val currentInfo = getCurrentInfo()
        return currentInfo?.path
    }

    /**
     * Index 0 is the current folder and size - 1 is the root. Out-of-range indexes give null
     * instead of throwing.
     */
    fun getStackItem(i: Int): PathInfo? {
        val size = pathStack.size
        if (i < 0 || i >= size) {
            return null
        }
        return pathStack.get(i)
    }

    fun getRootPath(): String? {
        return rootPath
    }

    fun getRootInfo(): PathInfo? {
        return rootInfo
    }

    fun getStackDepth(): Int {
        return pathStack.size
    }

    fun getCurrentInfo(): PathInfo? {
        // peek returns null both for an empty stack and for a null head entry; in either case the
        // root entry is returned.
        val peek = pathStack.peek()
        if (peek == null) {
            return getRootInfo()
        }
        return peek
    }

    abstract fun getDfmPath(): String?

    open fun isRootOnly(): Boolean {
        return false
    }

    fun isRootPath(path: String): Boolean {
        // Exact match only, so a trailing separator or a change of case gives false. It is also
        // false while no root is set.
        return rootPath?.let { it == path } ?: false
    }

    open fun getCloudRootPath(): String? {
        return null
    }

    /**
     * A non-null value here lets updateRootPath choose it as root for paths that contain it.
     */
    open fun getRemoteRootPath(): String? {
        return null
    }

    fun popPath(): PathInfo? {
        // Returns the removed entry, meaning the folder being left, not the one that is now
        // current. A null head is reported as rootInfo. With a single entry nothing changes, null
        // is returned and the back checker is not touched.
        val pathInfo = if (hasParent()) {
            pathStack.pop() ?: rootInfo
        } else {
            null
        }
        if (pathInfo != null) {
            updateBackHandler()
        }
        return pathInfo
    }

    fun pushTo(path: String, extra: String = "") {
        // Rebuilds the whole stack from path down to the root instead of adding on top. With root
        // /storage/emulated/0 and a File-based getParentPath, /storage/emulated/0/DCIM/Camera
        // gives [.../DCIM/Camera, .../DCIM, /storage/emulated/0]. Only the first entry carries
        // extra, and unlike the other moves this does not call updateBackHandler.
        if (rootPath != null && !isRootPath(path) && path.contains(rootPath!!)) {
            pathStack.clear()
            pathStack.addLast(PathInfo(path, extra))

            var needBreak = false
            FileLogger.debugWithTag("FilePathHelper", "pushTo path $path, mRootPath $rootPath START")
            // A path that is itself a volume root or multiAppSdDir gets the root placed directly
            // behind it, with no parent walk.
            if (isInternalRootPath(path) || isExternalRootPath(path) || isFilesystemRoot(path)) {
                pathStack.addLast(PathInfo(rootPath!!))
            } else {
                // Walk up the parents until the root path is reached
                var parentPath: String = getParentPath(path)
                while (!isRootPath(parentPath) && parentPath.isNotEmpty()) {
                    FileLogger.debugWithTag("FilePathHelper", "pushTo while parent $parentPath")
                    pathStack.addLast(PathInfo(parentPath))
                    // When the walk reaches another volume root or multiAppSdDir, it jumps to the
                    // parent of rootPath instead of that root's own parent.
                    parentPath = if (isInternalRootPath(parentPath) || isExternalRootPath(parentPath) || isFilesystemRoot(parentPath)) {
                        if (isRootPath(parentPath)) {
                            break
                        } else {
                            getParentPath(rootPath!!)
                        }
                    } else {
                        getParentPath(parentPath)
                    }
                    // An empty parent means getParentPath found none. The walk stops and the root
                    // is not appended.
                    if (parentPath.isEmpty()) {
                        needBreak = true
                        break
                    }
                }
                // Appends the root as the tail, so the stack again ends with the root entry.
                if (!needBreak && isRootPath(parentPath)) {
                    pathStack.addLast(PathInfo(parentPath))
                }
                FileLogger.debugWithTag("FilePathHelper", "pushTo A END path $path, mRootPath $rootPath, mPathStack $pathStack ")
            }
        } else {
            // A path equal to the root resets the stack to that single entry. Any other path
            // outside the root leaves the stack unchanged.
            if (isRootPath(path)) {
                pathStack.clear()
                pathStack.addLast(PathInfo(path, extra))
                FileLogger.debugWithTag("FilePathHelper", "pushTo B END path $path, mRootPath $rootPath, mPathStack $pathStack ")
            }
        }
    }

    /** Pushes one folder (with its extra, e.g. a cloud folder id) onto the history. */
    fun pushPath(path: String, extra: String = ""): Int = pushPathInfo(PathInfo(path, extra))

    fun pushPathInfo(info: PathInfo?): Int {
        if (info != null) {
            // Before pushing, the incoming info's position and scrollOffset are copied onto the
            // entry currently on top, so the folder being left keeps that scroll state.
            val peek = pathStack.peek()
            if (peek != null) {
                peek.position = info.position
                peek.scrollOffset = info.scrollOffset
            }
            // PathInfo equality uses the path only, so a folder already anywhere in the history is
            // not pushed again. The scroll copy above still happens, and the returned size stays
            // the same.
            if (!pathStack.contains(info)) {
                pathStack.push(info)
                updateBackHandler()
            }
        }
        return pathStack.size
    }

    fun popTo(index: Int): PathInfo? {
        val size = pathStack.size
        // Removes the index entries above the target so it becomes the head, then returns it; [c,
        // b, root] with popTo(2) leaves [root]. -1, or an index at or past the size, gives null
        // and changes nothing. Index 0 keeps the stack as is and only re-registers the back
        // checker.
        if (index == -1 || index >= size) {
            return null
        }
        var count = index
        while (count > 0) {
            pathStack.removeAt(0)
            count--
        }
        updateBackHandler()
        return pathStack.getFirst()
    }

    /**
     * Exact match against OtaConfig.multiAppSdDir, the same root that updateRootPath picks for
     * special paths.
     */
    fun isFilesystemRoot(path: String): Boolean {
        return path == OtaConfig.multiAppSdDir
    }

    /**
     * Each of these root getters feeds updateRootPath, and a null result switches that root case
     * off.
     */
    abstract fun getExternalRootPath(): String?

    abstract fun getInternalRootPath(): String?

    abstract fun getStorageRootPaths(): List<String>?

    abstract fun getParentPath(path: String): String

    /**
     * pushTo uses this and isInternalRootPath to tell when the parent walk has reached a volume
     * root.
     */
    abstract fun isExternalRootPath(path: String): Boolean

    abstract fun isInternalRootPath(path: String): Boolean

    abstract fun getDeviceName(): String?

    open class PathInfo constructor(mPath: String) {
        val path: String = mPath
        var extra: String = ""
        // position and scrollOffset hold list scroll state; pushPathInfo overwrites them on the
        // entry being left.
        var position: Int = 0
        var scrollOffset: Int = 0

        // top is stored as scrollOffset, which toString prints as y.
        constructor(path: String, position: Int, top: Int) : this(path) {
            this.position = position
            scrollOffset = top
        }

        constructor(path: String, extra: String, position: Int, top: Int) : this(path) {
            this.extra = extra
            this.position = position
            scrollOffset = top
        }

        constructor(path: String, extra: String) : this(path) {
            this.extra = extra
        }

        // Equality uses only the exact runtime class and the path; extra and scroll state are
        // ignored. This lets contains in pushPathInfo find a folder whatever its scroll position.
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null) {
                return false
            }
            if (javaClass != other.javaClass) {
                return false
            }
            var pve = (other as? PathInfo)?.path
            if (path == null) {
                if (pve != null) {
                    return false
                }
            } else if (path != pve) {
                return false
            }
            return true
        }

        // Built from path alone, as (path.hashCode() + 31) * 31, so entries that are equal also
        // hash alike.
        override fun hashCode(): Int {
            val hashCode = path.hashCode() + 31
            return hashCode * 31
        }

        override fun toString(): String {
            return "PathInfo(mPath='" + path + "', extra=" + extra + ", position=" + position + ", y=" + scrollOffset + ")"
        }
    }
}
