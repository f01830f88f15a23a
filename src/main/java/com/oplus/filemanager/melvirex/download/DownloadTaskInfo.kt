/*
 * Carries one download task (category, file id, target path and optional export type) and
 * implements Parcelable so it can be passed between components in a Parcel.
 */
package com.oplus.filemanager.melvirex.download

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Download task information.
 *  @param targetPath download path or local file path.
 */
@Keep
data class DownloadTaskInfo(
    var category: Int = 0,
    var fileId: String = "",
    var targetPath: String = "",
    var exportType: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. fileId and targetPath must be non-null; exportType may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(category)
        writeString(fileId)
        writeString(targetPath)
        writeString(exportType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * targetPath is left out of the text.
     */
    override fun toString(): String {
        return "DownloadTaskInfo(category=$category, fileId='$fileId', exportType='$exportType')"
    }

    companion object CREATOR : Parcelable.Creator<DownloadTaskInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadTaskInfo {
            return DownloadTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadTaskInfo?> {
            return arrayOfNulls(size)
        }
    }

}
