/*
 * Turns a remote file record (FileInfo2) into a BaseFileBean. The path is placed under a fixed
 * remote prefix, and the file type, MIME types and times are taken from the record. An
 * originalPath equal to the RECENT_USE_DIR marker switches the bean to recent-use mode, where the
 * last-open time replaces the modified and created times. The extra remote fields stay at -1
 * unless the FileInfo2 constructor fills them.
 */
package app.base

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.state.FileInfo2
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.PathUtils
import com.velvatra.common.utils.RecentUseUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RemoteFileBean : BaseFileBean {
    var originalPath: String = ""
    var uri3: Uri? = null
    var remoteId: String? = null
    var alias: String? = null
        private set
    var createTime: Long = -1
    var folderFileNum: Int = -1
    var remotePicWidth: Int = -1
    var remotePicHeight: Int = -1
    var remoteAudioChannels: Int = -1

    constructor()

    constructor(data: FileInfo2) : this() {
        // Set first because isRecentUseDir, which decides the path and the times below, reads it.
        originalPath = data.originalPath
        val fakePathForBack = PathUtils.getCurrentRemoteMacRootPath()
        // Example: with originalPath RECENT_USE_DIR and a root R, path becomes /remote_mac + R + /
        // + RECENT_USE_DIR. With a null root or any other originalPath, it is /remote_mac followed
        // directly by originalPath.
        if (isRecentUseDir() && fakePathForBack != null) {
            path = "/remote_mac" + fakePathForBack + File.separator + originalPath
        } else {
            path = "/remote_mac" + originalPath
        }
        RecentUseUtil.applyDisplayPath(data, originalPath)
        displayName = data.displayName
        alias = data.alias
        isDir = data.isDirectory
        size = data.size
        dateModified = if (isRecentUseDir()) data.lastOpenTime else data.modifyTime
        durationCode = data.lastOpenTime
        // Directories get type 2. Files get the type found from the display name's extension, or 1
        // when none matches.
        localType = if (data.isDirectory) {
            2
        } else {
            FileTypeHelper.getFileTypeByExtension(FileTypeUtils.getFileExtension(
                displayName)) ?: 1
        }
        mimeType = FileTypeHelper.getMimeType(displayName)
        // The extension is lower-cased with a fixed locale, so the lookup does not depend on the
        // device language.
        mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            FileTypeUtils.getFileExtension(displayName)?.lowercase(Locale.US))
        extra = data.extra
        remoteId = data.remoteId
        createTime = if (isRecentUseDir()) data.lastOpenTime else data.createTime
        folderFileNum = data.folderFileNum
        remotePicWidth = data.picWidth
        remotePicHeight = data.picHeight
        remoteAudioChannels = data.audioChannels
    }

    companion object

    fun formatTime(timestamp: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp))

    fun isRecentUseDir(): Boolean =
        originalPath == "RECENT_USE_DIR"

    /**
     * True only when alias is non-empty and differs from displayName.
     */
    fun hasAlias(): Boolean =
        !TextUtils.isEmpty(alias) && alias != displayName


    /**
     * Each of the three timestamps is printed both raw and through formatTime.
     */
    override fun toString(): String {
        return ("RemoteFileBean(originalPath='" + originalPath + '\''.toString() +
                ", remoteId: " + remoteId +
                ", mDisplayName=" + displayName +
                ", alias=" + alias +
                ", mData: " + path +
                ", modifyTime=" + dateModified + ": " + formatTime(dateModified) +
                ", lastOpenTime=" + durationCode + ": " + formatTime(durationCode) +
                ", createTime=" + createTime + ", : " + formatTime(createTime) + "folderFileNum=" + folderFileNum +
                ", remotePicWidth=" + remotePicWidth +
                ", remotePicHeight=" + remotePicHeight + ", remoteAudioChannels=" + remoteAudioChannels +
                ')'.toString())
    }
}
