package app.state

/**
 * A file or folder on the connected remote computer, as the remote-device manager (or its mock)
 * hands it to the list, the search and the loaders. The readers name some fields differently from
 * the writers; those names read and write the same value (fileName and displayName are the name,
 * originalPath and dirTag the remote path, lastOpenTime the access time, extra the duration).
 */
class FileInfo2 {
    var name: String? = null
    var path: String = ""
    var parentPath: String? = null
    var localPath: String? = null
    var alias: String? = null
    var isFolder: Boolean = false
    var isHidden: Boolean = false
    var fileType: Int = 0
    var fileSize: Long = 0L
    var createTime: Long = 0L
    var modifyTime: Long = 0L
    var accessTime: Long = 0L
    var duration: Long = 0L
    var remoteId: String? = null
    var folderFileNum: Int = 0
    var picWidth: Int = 0
    var picHeight: Int = 0
    var audioChannels: Int = 0

    var fileName: String?
        get() = name
        set(value) { name = value }
    var displayName: String?
        get() = name
        set(value) { name = value }
    var originalPath: String
        get() = path
        set(value) { path = value }
    val dirTag: String
        get() = path
    var isDirectory: Boolean
        get() = isFolder
        set(value) { isFolder = value }
    var size: Long
        get() = fileSize
        set(value) { fileSize = value }
    var lastOpenTime: Long
        get() = accessTime
        set(value) { accessTime = value }
    var extra: Long
        get() = duration
        set(value) { duration = value }

    override fun toString(): String = "FileInfo2(name=$name, path=$path, isFolder=$isFolder, fileSize=$fileSize)"
}
