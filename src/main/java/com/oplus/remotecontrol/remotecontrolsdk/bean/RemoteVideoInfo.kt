/*
 * Parcelable holder for a video's codec, frame rate, bit rate, duration, color space and aspect
 * ratio. Its wire order is one string, one double, two longs, then two strings, and the parcel
 * constructor and writeToParcel must keep that order identical.
 */
package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

data class RemoteVideoInfo(
    val codec: String,
    val frameRate: Double,
    val bitRate: Long,
    val duration: Long,
    val colorSpace: String,
    val aspectRatio: String) : Parcelable {
    /**
     * Null strings from the parcel are replaced by empty strings, while the numeric fields have no
     * null case.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codec)
        parcel.writeDouble(frameRate)
        parcel.writeLong(bitRate)
        parcel.writeLong(duration)
        parcel.writeString(colorSpace)
        parcel.writeString(aspectRatio)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemoteVideoInfo> {
        override fun createFromParcel(parcel: Parcel): RemoteVideoInfo {
            return RemoteVideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<RemoteVideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
