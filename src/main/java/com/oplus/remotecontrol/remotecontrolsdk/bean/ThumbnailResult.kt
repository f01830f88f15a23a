/*
 * Parcelable result of a thumbnail request: two nullable strings and an int code, written and read
 * in that order.
 */
package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Unlike the other beans, thumbnail and remoteFilePath stay nullable, so a null written by
 * writeToParcel comes back as null rather than as an empty string.
 */
data class ThumbnailResult(val thumbnail: String?, val remoteFilePath: String? , val resultCode: Int) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeString(remoteFilePath)
        parcel.writeInt(resultCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThumbnailResult> {
        override fun createFromParcel(parcel: Parcel): ThumbnailResult {
            return ThumbnailResult(parcel)
        }

        override fun newArray(size: Int): Array<ThumbnailResult?> {
            return arrayOfNulls(size)
        }
    }

}
