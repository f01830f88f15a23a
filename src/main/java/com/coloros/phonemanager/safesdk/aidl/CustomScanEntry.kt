/*
 * Carries a name, two flags and a Long threshold across a Binder call as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.coloros.phonemanager.safesdk.aidl

import android.os.Parcel
import android.os.Parcelable

data class CustomScanEntry(
    val name: String,
    val justCache: Boolean,
    val threshold: Long,
    val needIcon: Boolean
) : Parcelable {

    /**
     * A null string is read back as "". Each boolean takes one byte: it is written as 1 or 0, and
     * any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeByte(if (justCache) 1 else 0)
        parcel.writeLong(threshold)
        parcel.writeByte(if (needIcon) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomScanEntry> {
        override fun createFromParcel(parcel: Parcel): CustomScanEntry {
            return CustomScanEntry(parcel)
        }

        override fun newArray(size: Int): Array<CustomScanEntry?> {
            return arrayOfNulls(size)
        }
    }
}
