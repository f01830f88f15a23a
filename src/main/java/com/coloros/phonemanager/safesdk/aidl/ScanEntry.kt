/*
 * Parcelable key and flag pair, written as a string and then a byte. The Parcel constructor reads
 * them back in that order, and CREATOR calls it.
 */
package com.coloros.phonemanager.safesdk.aidl

import android.os.Parcel
import android.os.Parcelable

data class ScanEntry(
    val key: String,
    val value: Boolean
) : Parcelable {

    /**
     * A null key becomes "", and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeByte(if (value) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanEntry> {
        override fun createFromParcel(parcel: Parcel): ScanEntry {
            return ScanEntry(parcel)
        }

        override fun newArray(size: Int): Array<ScanEntry?> {
            return arrayOfNulls(size)
        }
    }
}
