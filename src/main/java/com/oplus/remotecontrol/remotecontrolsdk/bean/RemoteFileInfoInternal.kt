package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Remote file info
 */
data class RemoteFileInfoInternal(
    /**
     * File or directory name
     */
    var name: String? = null,

    /**
     * File or directory path
     */
    var path: String? = null,

    /**
     * File or directory alias
     */
    var alias: String? = null,

    /**
     * The number of files in a directory
     */
    var fileNum: Int = 0,

    /**
     * Whether a file is a directory
     */
    var isDirectory: Boolean = false,

    /**
     * File creation time
     */
    var creationDate: Long = 0,

    /**
     * File modification time
     */
    var modificationDate: Long = 0,

    /**
     * The number of audio channels
     */
    var audioChannels: Int = 0,

    /**
     * last opened date
     */
    var lastOpenedDate: Long = 0,

    /**
     * Video duration
     */
    var videoDuration: Float = 0f,

    /**
     * File size
     */
    var size: Long = 0L,

    /**
     * Picture or video width
     */
    var width: Int = 0,

    /**
     * Picture or video height
     */
    var height: Int = 0,

    /**
     * File id
     */
    var id: String? = null
) : Parcelable {
    /**
     * The fourteen reads must follow writeToParcel's order and types exactly. A mismatched read
     * type shifts every field after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * When adding a field, add it at the same position here and in the parcel constructor, using
     * the same write and read types.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(alias)
        parcel.writeInt(fileNum)
        // The Boolean travels as a byte, and the reader treats any nonzero byte as true.
        parcel.writeByte(if (isDirectory) 1 else 0)
        parcel.writeLong(creationDate)
        parcel.writeLong(modificationDate)
        parcel.writeInt(audioChannels)
        parcel.writeLong(lastOpenedDate)
        parcel.writeFloat(videoDuration)
        parcel.writeLong(size)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(id)
    }

    /**
     * 0 means no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemoteFileInfoInternal> {
        override fun createFromParcel(parcel: Parcel): RemoteFileInfoInternal {
            return RemoteFileInfoInternal(parcel)
        }

        override fun newArray(size: Int): Array<RemoteFileInfoInternal?> {
            return arrayOfNulls(size)
        }
    }
}
