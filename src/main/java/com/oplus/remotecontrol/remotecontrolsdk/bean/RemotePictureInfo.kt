/*
 * Carries a picture's dimensions and descriptive metadata across process boundaries as a
 * Parcelable. The parcel constructor and writeToParcel together define one wire format: two ints
 * (width, then height) followed by six strings in declaration order. CREATOR rebuilds each
 * instance through that constructor.
 */
package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

data class RemotePictureInfo(
    val width: Int,
    val height: Int,
    val resolution: String,
    val colorMode: String,
    val dataTaken: String,
    val cameraManufacturer: String,
    val cameraModel: String,
    val gpsInformation: String
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null string read from the
     * parcel becomes an empty string, so every property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Any change, addition or reordering here needs the same change in the parcel constructor, or
     * every later field is read misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(resolution)
        parcel.writeString(colorMode)
        parcel.writeString(dataTaken)
        parcel.writeString(cameraManufacturer)
        parcel.writeString(cameraModel)
        parcel.writeString(gpsInformation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemotePictureInfo> {
        override fun createFromParcel(parcel: Parcel): RemotePictureInfo {
            return RemotePictureInfo(parcel)
        }

        override fun newArray(size: Int): Array<RemotePictureInfo?> {
            return arrayOfNulls(size)
        }
    }
}
