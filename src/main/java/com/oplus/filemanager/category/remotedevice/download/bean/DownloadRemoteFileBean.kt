/*
 * Holds one remote file queued for download: its remote path, its byte size, and status and
 * progress fields that callers update. The init block fills the inherited size and type fields
 * from the display name's extension, so every instance has them, whether it was built directly or
 * rebuilt from a Parcel. Only the remote path and size travel through a Parcel, so status,
 * progress and any path set by resetSaveDir come back as defaults.
 */
package com.oplus.filemanager.category.remotedevice.download.bean

import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileTypeUtils
import data.PathFileWrapper
import java.io.File
import java.util.Locale

class DownloadRemoteFileBean(val originalPath: String, val fileSize: Long) :
    PathFileWrapper(originalPath), Parcelable {

    /**
     * Status 1 together with progress 100 is what isCompleted treats as done. Both start at 0.
     */
    var downloadStatus = 0

    var downloadProgress = 0

    constructor(data: Pair<String, Long>) : this(data.first, data.second)

    init {
        size = fileSize
        mimeType = FileTypeHelper.getMimeTypeForName(displayName)
        // A null type for the extension falls back to 1.
        localType = FileTypeHelper.getTypeForExtension(
            FileTypeUtils.getFileExtension(displayName)
        ) ?: 1
        mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            FileTypeUtils.getFileExtension(displayName)?.lowercase(Locale.US)
        )
    }

    override fun describeContents() = 0

    fun markCompleted() {
        downloadStatus = 1
        downloadProgress = 100
    }

    fun isCompleted(): Boolean {
        // Both fields must match what markCompleted sets. Status 1 with progress 99 still counts
        // as not done.
        return downloadStatus == 1 && downloadProgress == 100
    }

    fun resetSaveDir(saveDir: String) {
        path = File(saveDir, displayName ?: "").absolutePath
    }

    override fun toString(): String {
        return "DownloadRemoteFileBean(path=$path downloadStatus=$downloadStatus, downloadProgress=$downloadProgress)"
    }

    companion object CREATOR : Parcelable.Creator<DownloadRemoteFileBean> {
        override fun createFromParcel(parcel: Parcel): DownloadRemoteFileBean {
            return DownloadRemoteFileBean(
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<DownloadRemoteFileBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(originalPath)
        out.writeLong(fileSize)
    }
}
